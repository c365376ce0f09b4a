package com.ellavik.main;

final class PayThread extends Thread
{
   private final SmsPayment2 owner;

   PayThread(SmsPayment2 owner)
   {
      this.owner = owner;
   }

   public final void run()
   {
      owner.processPay();
   }
}

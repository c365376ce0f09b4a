/*
 * Runs owner.processPay() on its own thread, off the caller's thread.
 */
package com.ellavik.main;

final class PayThread extends Thread
{
   private final OxiSmsPayment owner;

   PayThread(OxiSmsPayment owner)
   {
      this.owner = owner;
   }

   public final void run()
   {
      owner.processPay();
   }
}

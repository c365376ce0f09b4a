/*
 * Runs an operation-144, mode-0 update without a license code on its own thread.
 */
package com.ellavik.main;

final class UpdateThread extends Thread
{
   public final void run()
   {
      UpdateProtocol up = new UpdateProtocol(144, 0, null);
      up.startUpdate();
   }
}

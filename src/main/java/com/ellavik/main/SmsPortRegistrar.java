package com.ellavik.main;

import com.ellavik.ui.MicroUi;

import javax.microedition.io.PushRegistry;

/**
 * <code>SmsPortRegistrar</code> is the class that allocates a Port dynamically for receiving SMS
 */
final class SmsPortRegistrar
{

   public SmsPortRegistrar()
   {
   }

   public final int allocatePort() // function to dynamically allocate a port
   {
      return registerPort(50000);
   }

   private int registerPort(int port)
   // function to register a port dynamically
   {
      String connectionStr = "sms://:" + port;
      Class mainClass;
      try
      {
         mainClass = MicroUi.lmMidlet.getClass();
         PushRegistry.registerConnection(connectionStr, mainClass.getName(), "*");
      }
      catch (SecurityException ee)
      {
         port = 0;
      }
      catch (NullPointerException ee)
      {
         port = 1;
      }
      catch (Exception e)
      {

         if (port >= 50025)
         {
            port = 0;
         }
         else
         {
            ++port;
            port = registerPort(port);
         }
      }
      return port;
   }

   public static void releasePort(int port)
   // function to release the already allocated port
   {
      String portReleaseStr = "sms://:" + port;
      try
      {
         PushRegistry.unregisterConnection(portReleaseStr);
      }
      catch (Exception e1)
      {
         ;
      }
   }

}

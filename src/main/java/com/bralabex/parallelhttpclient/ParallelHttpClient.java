/*
 * Subclasses AsyncHttpClient so that every instance is built with a ParallelAsyncTaskFactory, and
 * sets up process-wide HTTP behaviour once, when the class is first loaded. Below Froyo it turns
 * off keep-alive; above Froyo it calls ensureCookieManager. On Froyo itself, neither step runs.
 */
package com.bralabex.parallelhttpclient;

import android.os.Build;

import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.RequestHandler;

public class ParallelHttpClient extends AsyncHttpClient
{
   /**
    * Runs once per class load, before any constructor, so the system property and cookie setup are
    * in place before the first request.
    */
   static
   {
      disableConnectionReuseIfNecessary();
      if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
      {
         ensureCookieManager();
      }
   }

   public ParallelHttpClient()
   {
      // An empty base URL means callers pass full URLs to each request.
      this("");
   }

   public ParallelHttpClient(String baseUrl)
   {
      // Each client gets its own new task factory instance.
      super(new ParallelAsyncTaskFactory(), baseUrl);
   }

   public ParallelHttpClient(String baseUrl, RequestHandler handler)
   {
      super(new ParallelAsyncTaskFactory(), baseUrl, handler);
   }

   private static void disableConnectionReuseIfNecessary()
   {
      // Turn off HTTP keep-alive before Froyo.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
      {
         // This is a JVM-wide system property, so it affects every HTTP connection in the process,
         // not just this client.
         System.setProperty("http.keepAlive", "false");
      }
   }
}

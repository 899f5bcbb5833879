package com.km.aicut;

import e.a.b.o;
import e.a.b.t;

public class ErrorListener implements o.a {
   private final LoadImageTask loader;
   public ErrorListener(LoadImageTask loadImageTask) {
      this.loader = loadImageTask;
   }

   @Override
   public void a(t error) {
      loader.postProgress(new Integer[]{111});
   }
}

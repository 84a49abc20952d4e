package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.view.View;

// Click handler that does nothing; swallows clicks on the loading overlay
public final class NoOpClickListener implements View.OnClickListener {
   /**
    * One shared instance, since the listener holds no state.
    */
   public static final NoOpClickListener INSTANCE;

   @Override
   public final void onClick(View it) {
   }

   static {
      NoOpClickListener instance = new NoOpClickListener();
      INSTANCE = instance;
   }
}

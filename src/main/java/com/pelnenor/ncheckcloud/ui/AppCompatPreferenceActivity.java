/*
 * Lets a `PreferenceActivity` use AppCompat features such as a support action bar or toolbar by
 * routing its content-view, menu, title and lifecycle calls through one `AppCompatDelegate`. The
 * delegate is created on first use, and each override forwards to it so that AppCompat, rather
 * than the framework, builds the window decor. Lifecycle callbacks call the superclass first and
 * the delegate afterwards. The exception is `onCreate`, where the delegate runs before the
 * superclass.
 */
package com.pelnenor.ncheckcloud.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

@SuppressWarnings("deprecation")
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

   private AppCompatDelegate mDelegate;

   /**
    * Lazily creates the delegate with a null callback, so every forwarder below shares the same
    * instance.
    */
   private AppCompatDelegate getDelegate() {
      if (mDelegate == null) {
          mDelegate = AppCompatDelegate.create(this, null);
      }
      return mDelegate;
   }

   @Override
   public void addContentView(View view, ViewGroup.LayoutParams params) {
      getDelegate().addContentView(view, params);
   }

   @Override
   public MenuInflater getMenuInflater() {
      return getDelegate().getMenuInflater();
   }

   public ActionBar getSupportActionBar() {
      return getDelegate().getSupportActionBar();
   }

   @Override
   public void invalidateOptionsMenu() {
      getDelegate().invalidateOptionsMenu();
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      getDelegate().onConfigurationChanged(newConfig);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The view factory must be installed before any view is inflated, so the delegate is set up
      // ahead of `super.onCreate`.
      getDelegate().installViewFactory();
      getDelegate().onCreate(savedInstanceState);
      super.onCreate(savedInstanceState);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      getDelegate().onDestroy();
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      getDelegate().onPostCreate(savedInstanceState);
   }

   @Override
   protected void onPostResume() {
      super.onPostResume();
      getDelegate().onPostResume();
   }

   @Override
   protected void onStop() {
      super.onStop();
      getDelegate().onStop();
   }

   @Override
   protected void onTitleChanged(CharSequence title, int color) {
      super.onTitleChanged(title, color);
      // Passes the activity title to the delegate so that the AppCompat action bar displays it.
      getDelegate().setTitle(title);
   }

   @Override
   public void setContentView(int layoutResID) {
      // Content is installed through the delegate so that it sits inside AppCompat's decor and the
      // support action bar.
      getDelegate().setContentView(layoutResID);
   }

   @Override
   public void setContentView(View view) {
      getDelegate().setContentView(view);
   }

   @Override
   public void setContentView(View view, ViewGroup.LayoutParams params) {
      getDelegate().setContentView(view, params);
   }

   public void setSupportActionBar(Toolbar toolbar) {
      getDelegate().setSupportActionBar(toolbar);
   }
}

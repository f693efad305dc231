package com.fenlerel.fc_common.imageviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Toolbar whose action menu view is laid out at full width.
 */
public class SplitToolbar extends MaterialToolbar {
   public SplitToolbar(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void addView(View child, ViewGroup.LayoutParams params) {
      // the action menu spans the whole toolbar width
      if (child instanceof ActionMenuView) {
         // The params are changed in place, and other children pass through unchanged.
         params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      }

      super.addView(child, params);
   }
}

/*
 * Data binding mapper that knows a single layout, contact_search_action_list_item, and turns a
 * view inflated from it into an AvatarItemBindingImpl. layoutIdSlots maps the resource id to a
 * slot number, and the view's tag must then match the expected layout tag. LayoutIdMap maps that
 * tag back to the resource id, and BrIdNames maps binding ids to names. Layouts it does not know
 * fall through to null or 0, and collectDependencies adds the base adapters mapper.
 */
package com.fenlerel.libfilemng;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlerel.filemano.R;

import avatar.binding.AvatarItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_CONTACTSEARCHACTIONLISTITEM = 1;

  public static final SparseIntArray layoutIdSlots = new SparseIntArray(1);

  static {
    layoutIdSlots.put(R.layout.contact_search_action_list_item, LAYOUT_CONTACTSEARCHACTIONLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an unknown key, so only slots above 0 are layouts this
    // mapper handles.
    int localizedLayoutId = layoutIdSlots.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CONTACTSEARCHACTIONLISTITEM: {
          // A tag other than the expected one for this layout is rejected with
          // IllegalArgumentException rather than returning null.
          if("layout/contact_search_action_list_item_0".equals(tag)) {
            return new AvatarItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contact_search_action_list_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The switch in the multi-view form has no cases, so it returns null after the tag check; a
    // null first tag still throws.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdSlots.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Null when the id is not 0 or 1.
    String tmpVal = BrIdNames.names.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static class LayoutIdMap {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(1);

    static {
      layoutIds.put("layout/contact_search_action_list_item_0", R.layout.contact_search_action_list_item);
    }
  }

  public static class BrIdNames {
    public static final SparseArray<String> names = new SparseArray<String>(2);

    static {
      names.put(0, "_all");
      names.put(1, "item");
    }
  }

}

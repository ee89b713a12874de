/*
 * Maps data-binding layout resources to their generated binding classes. A static table turns each
 * of seven layout ids into a small local constant. getDataBinder switches on that constant and
 * checks the root view's tag before it constructs the binding. getLayoutId does the reverse
 * lookup, from a tag string to a layout id. convertBrIdToString names the two binding-variable
 * ids, and collectDependencies returns the base-adapters mapper alongside this one.
 */
package com.mivatra;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mivatra.databinding.FragmentMoreBindingImpl;
import com.mivatra.databinding.FragmentStadiumBindingImpl;
import com.mivatra.databinding.MainFragmentConfigPushBindingImpl;
import com.mivatra.databinding.ViewMoreMenuSnsBindingImpl;
import com.mivatra.databinding.ViewStadiumItemBindingImpl;
import com.mivatra.databinding.ViewTicketMyMemoriesBindingImpl;
import com.mivatra.databinding.ViewWatchingItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local case numbers start at 1 because SparseIntArray.get returns 0 for an unknown key, so a
   * result of 0 means the layout is not one of these seven.
   */
  private static final int LAYOUT_FRAGMENTMORE = 1;

  private static final int LAYOUT_FRAGMENTSTADIUM = 2;

  private static final int LAYOUT_MAINFRAGMENTCONFIGPUSH = 3;

  private static final int LAYOUT_VIEWMORESNSMENUSNS = 4;

  private static final int LAYOUT_VIEWSTADIUMITEM = 5;

  private static final int LAYOUT_VIEWTICKETMYMEMORIES = 6;

  private static final int LAYOUT_VIEWWATCHINGITEM = 7;

  /**
   * Keyed by R.layout ids, filled once in the static block below; the values are the 1-to-7
   * constants that the switch in getDataBinder uses.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_more, LAYOUT_FRAGMENTMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_stadium, LAYOUT_FRAGMENTSTADIUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_fragment_config_push, LAYOUT_MAINFRAGMENTCONFIGPUSH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_more_menu_sns, LAYOUT_VIEWMORESNSMENUSNS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_stadium_item, LAYOUT_VIEWSTADIUMITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_ticket_my_memories, LAYOUT_VIEWTICKETMYMEMORIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_watching_item, LAYOUT_VIEWWATCHINGITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.fragment_stadium yields 2, while any layout not registered yields 0
    // and skips straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag must equal the exact layout/<name>_0 string for its layout; a null tag
      // throws RuntimeException and any other string throws IllegalArgumentException naming the
      // layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTMORE: {
          if ("layout/fragment_more_0".equals(tag)) {
            return new FragmentMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_more is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTADIUM: {
          if ("layout/fragment_stadium_0".equals(tag)) {
            return new FragmentStadiumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_stadium is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINFRAGMENTCONFIGPUSH: {
          if ("layout/main_fragment_config_push_0".equals(tag)) {
            return new MainFragmentConfigPushBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_fragment_config_push is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWMORESNSMENUSNS: {
          if ("layout/view_more_menu_sns_0".equals(tag)) {
            return new ViewMoreMenuSnsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_more_menu_sns is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSTADIUMITEM: {
          if ("layout/view_stadium_item_0".equals(tag)) {
            return new ViewStadiumItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_stadium_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWTICKETMYMEMORIES: {
          if ("layout/view_ticket_my_memories_0".equals(tag)) {
            return new ViewTicketMyMemoriesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_ticket_my_memories is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWWATCHINGITEM: {
          if ("layout/view_watching_item_0".equals(tag)) {
            return new ViewWatchingItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_watching_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts absent from the lookup, since every known case either returns a
    // binding or throws.
    return null;
  }

  /**
   * Multi-root variant: a null or empty array gives null, and for a known layout the first view
   * must carry a tag, but no path builds a binding, so the result is always null or an exception.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverse of the tag check, for example "layout/view_stadium_item_0" gives
    // R.layout.view_stadium_item; a null or unregistered tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for any id other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // One entry, the base adapters mapper from the data binding library, created fresh on each
    // call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Id 0 maps to "_all" and id 1 to "rootPermit"; these are the only binding-variable names this
   * mapper returns.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "rootPermit");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Tag-to-layout table read by getLayoutId; its keys are the same strings getDataBinder
     * compares tags against, so the two must change together.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/fragment_more_0", R.layout.fragment_more);
      sKeys.put("layout/fragment_stadium_0", R.layout.fragment_stadium);
      sKeys.put("layout/main_fragment_config_push_0", R.layout.main_fragment_config_push);
      sKeys.put("layout/view_more_menu_sns_0", R.layout.view_more_menu_sns);
      sKeys.put("layout/view_stadium_item_0", R.layout.view_stadium_item);
      sKeys.put("layout/view_ticket_my_memories_0", R.layout.view_ticket_my_memories);
      sKeys.put("layout/view_watching_item_0", R.layout.view_watching_item);
    }
  }
}

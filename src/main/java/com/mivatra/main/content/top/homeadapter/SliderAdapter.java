/*
 * Turns a list of Playlist entries into a horizontal row of cards, with an optional "read more"
 * cell at the end. getItemViewType picks the view type from footerEnabled and largeLayout, and
 * onCreateViewHolder maps that type to a holder and layout. onBindViewHolder copies the adapter's
 * signed-in flag, section type and button colour into the holder at bind time, so a setter call
 * only affects rows bound after it. Both holders set an application-wide promotion action, then
 * pass a selector, link and title to ContentNavigator.
 */
package com.mivatra.main.content.top.homeadapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.mivatra.R;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivatra.MivaTraApplication;
import com.mivatra.main.content.top.homeview.HomeGroupContainerView;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.PromotionDialogManager;
import com.bumptech.glide.Glide;

import feed.Playlist;

import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * May be null, in which case getItemCount reports zero rows. When the footer is enabled, the
   * last entry is not appended but consumed: it is bound to the read-more cell, which takes its
   * detailLink and selector.
   */
  List<Playlist> items = null;
  boolean largeLayout = false;
  /**
   * When true, the last position is shown as the read-more cell instead of a card.
   */
  boolean footerEnabled = false; // read more button
  /**
   * Parsed with Color.parseColor each time a read-more cell is bound; a string that fails to parse
   * falls back to a fixed tint in applyButtonColor.
   */
  private String readMoreColor = "#FFFFFF"; // default white
  /**
   * Copied into each holder on every bind, because the holders keep their own flag for the click
   * handler.
   */
  private boolean signedIn = false;
  /**
   * Used only for the card at position 0, whose root view id is changed to match the section.
   */
  String sectionType = null;

  public SliderAdapter(List<Playlist> items,
                       boolean largeLayout,
                       HomeGroupContainerView.OnContentLoadFinishListener onContentLoadFinishListener,
                       String sectionType) {
    this.items = items;
    this.largeLayout = largeLayout;
    this.sectionType = sectionType;
  }

  public void setReadMoreColor(String readMoreColor) {
    this.readMoreColor = readMoreColor;
  }

  public void setSignedIn(boolean signedIn) {
    this.signedIn = signedIn;
  }

  public void setFooterEnabled(boolean footerEnabled) {
    this.footerEnabled = footerEnabled;
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    // Example: with 5 items and the footer on, position 4 gets -1 and positions 0 to 3 get 2 or 1.
    // With an empty list the last index is -1, so no position matches.
    if (footerEnabled && (position == (getItemCount() - 1))) {
      return -1;
    } else {
      return largeLayout ? 2 : 1;
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Fetched before the holder type is checked, so the footer cell also receives the list entry
    // at its position.
    Playlist item = items.get(position);

    if (holder instanceof ItemViewHolder) {
      ItemViewHolder itemHolder = (ItemViewHolder) holder;
      itemHolder.setSignedIn(signedIn);
      // Holders are recycled, so the id is reset first; otherwise a holder that once showed
      // position 0 would keep the section-specific id at other positions.
      itemHolder.itemView.setId(itemHolder.defaultId);
      if (position == 0)
        itemHolder.bindWithType(item, sectionType);
      else
        itemHolder.bind(item);
      items.size();
    } else if (holder instanceof ReadMoreViewHolder) {
      ReadMoreViewHolder readMoreHolder = (ReadMoreViewHolder) holder;
      readMoreHolder.loggedIn = signedIn;
      readMoreHolder.bind(item);
      readMoreHolder.applyButtonColor(readMoreColor);
      items.size();
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Type 2 inflates the emphasized card, -1 the read-more cell, and 1 or any other value the
    // common card.
    switch (viewType) {
      case 2:
        return new ItemViewHolder(parent, true);
      case -1:
        return new ReadMoreViewHolder(parent);
      case 1:
      default:
        return new ItemViewHolder(parent);
    }
  }

  class ItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView thumbnail = null;
    private TextView titleView = null;
    /**
     * Field initializers run after the super constructor, so itemView is already inflated and this
     * records the layout's own root id for restoring on rebind.
     */
    private final int defaultId = itemView.getId();

    private boolean signedIn = false;

    public void setSignedIn(boolean signedIn) {
      this.signedIn = signedIn;
    }

    public ItemViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_item_slider_card_common, parent, false));
      thumbnail = itemView.findViewById(R.id.thumbnail_image);
      titleView = itemView.findViewById(R.id.title);
    }

    // large layout variant
    public ItemViewHolder(ViewGroup parent, Boolean largeLayout) {
      // Inflates the emphasized card layout; apart from that, it finds the same two child views as
      // the common constructor.
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_item_slider_card_common_emphasize, parent, false));
      thumbnail = itemView.findViewById(R.id.thumbnail_image);
      titleView = itemView.findViewById(R.id.title);
    }

    /**
     * A switch on a String throws NullPointerException on null, which is why bindWithType checks
     * for null first. A return of 0 means the section is unknown and the id is left unchanged.
     */
    private int idForType(String sectionType) {
      switch (sectionType) {
        case "news":
          return R.id.news;
        case "sidestory":
          return R.id.sidestory;
        case "tip_special":
          return R.id.tip_special;
        case "lockerroom":
          return R.id.lockerroom;
        case "playersurvey":
          return R.id.playersurvey;
        case "playerrelaycolumn":
          return R.id.playerrelaycolumn;
        default:
          return 0;
      }
    }

    /**
     * The promotion action is set before navigating. Signed in with the agreement accepted gives
     * gameResultMoviesAction, signed in without it gives null, and signed out gives
     * articleWebViewAction.
     */
    private void onItemClicked(Playlist item, View view) {
      if (signedIn) {
        if (MivaTraApplication.isAgreementAccepted())
          MivaTraApplication.setPromotionAction(PromotionDialogManager.gameResultMoviesAction);
        else
          MivaTraApplication.setPromotionAction(null);
      } else {
        MivaTraApplication.setPromotionAction(PromotionDialogManager.articleWebViewAction);
      }

      // The click is logged before navigating. The context is cast to Activity, so a holder
      // inflated from a non-Activity context would throw ClassCastException here.
      EventTracker.getInstance().logClick(view);
      ContentNavigator.getInstance().selectContent((Activity) itemView.getContext(),
          item.getSelector(), item.detailLink, item.title);
    }

    void bind(Playlist item) {
      // A null or malformed link skips the network request and shows the loading drawable. For a
      // valid link, the same drawable serves as placeholder and as error image.
      if (item.thumbnailLink != null && URLUtil.isValidUrl(item.thumbnailLink)) {
        Glide.with(itemView).load(Uri.parse(item.thumbnailLink)).placeholder(R.drawable.loading).error(R.drawable.loading).into(thumbnail);
      } else {
        Glide.with(itemView).load(R.drawable.loading)
            .error(R.drawable.loading).into(thumbnail);
      }
      titleView.setText(item.title);
      // The listener is replaced on each bind so that a recycled holder navigates to the item it
      // currently shows.
      itemView.setOnClickListener((view) -> onItemClicked(item, view));
    }

    void bindWithType(Playlist item, String sectionType) {
      // A null or empty section type leaves the id that onBindViewHolder just restored.
      if (sectionType != null && sectionType.length() > 0) {
        int resId = idForType(sectionType);
        if (resId != 0) {
          itemView.setId(resId);
        }
      }

      bind(item);
    }
  }

  class ReadMoreViewHolder extends RecyclerView.ViewHolder {
    private ImageView readMoreButton = null;
    private Resources resources;
    private Resources.Theme theme;
    private boolean loggedIn;


    public ReadMoreViewHolder(ViewGroup viewGroup) {
      super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_home_item_slider_read_more, viewGroup, false));

      // Resources and theme are kept so applyButtonColor can build the tinted vector drawable on
      // each bind.
      resources = viewGroup.getResources();
      theme = viewGroup.getContext().getTheme();
      readMoreButton = itemView.findViewById(R.id.see_more_button_img);
    }


    private void onReadMoreClicked(String url, String selector, Playlist item, View view) {
      // Every click is reported through logError with the url and selector it will navigate to.
      EventTracker.getInstance().logError("588, read more button url:" + url + ", selector:" + selector);

      if (loggedIn) {
        if (MivaTraApplication.isAgreementAccepted())
          MivaTraApplication.setPromotionAction(PromotionDialogManager.gameResultMoviesAction);
        else
          MivaTraApplication.setPromotionAction(null);
      } else {
        MivaTraApplication.setPromotionAction(PromotionDialogManager.articleWebViewAction);
      }

      ContentNavigator.getInstance().selectContent((Activity) itemView.getContext(),
          selector, url, item.getTitle());
    }

    public void bind(Playlist item) {
      String url = item.detailLink;
      String menu = item.getSelector();
      // An entry without a selector falls back to a selector read from a string resource.
      if (menu == null || menu.length() == 0) {
        menu = resources.getString(R.string.selector_key_webview_b);
      }
      // The lambda below needs an effectively final variable, and menu may be reassigned above.
      String finalMenu = menu;
      readMoreButton.setOnClickListener((view) -> onReadMoreClicked(url, finalMenu, item, view));
    }

    public void applyButtonColor(String buttonColor) {
      try {
        // Example: "#FFFFFF" parses to opaque white. A malformed string makes parseColor throw
        // IllegalArgumentException, which sends control to the catch block.
        int color = Color.parseColor(buttonColor);
        VectorDrawableCompat arrowVector = VectorDrawableCompat.create(resources, R.drawable.btn_home_slider_more, theme);
        if (arrowVector != null) {
          arrowVector.setTint(color);
          readMoreButton.setImageDrawable(arrowVector);
        }
      } catch (Exception e) {
        EventTracker.getInstance().logError("exception occurred when change slider read more button color");
        e.printStackTrace();
        // If create returns null in either branch, the button keeps whatever drawable it already
        // had.
        VectorDrawableCompat arrowVector = VectorDrawableCompat.create(resources, R.drawable.btn_home_slider_more, theme);
        if (arrowVector != null) {
          arrowVector.setTint(Color.parseColor("#8B0015"));
          readMoreButton.setImageDrawable(arrowVector);
        }
      }
    }
  }
}

/*
 * Abstract data-binding base for the ticket-memory card. It holds eleven typed child views passed
 * in by the concrete subclass and offers two entry points. inflate builds
 * R.layout.view_ticket_my_memories through DataBindingUtil, and bind wraps a view already inflated
 * from that layout; both use the default binding component.
 */
package com.mivatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mivatra.R;

/**
 * Data binding base for the My Memory ticket card: date, game-day photo, team logos and scores,
 * and the seat details. The layout declares no variables.
 */
public abstract class ViewTicketMyMemoriesBinding extends ViewDataBinding {

    /**
     * The views arrive already cast by the subclass constructor from the mapped array; this class
     * performs no lookups.
     */
    @NonNull
    public final LinearLayout ticketLayout;

    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final TextView dayOfWeekText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final ImageView homeTeamLogo;

    @NonNull
    public final ImageView visitorTeamLogo;

    @NonNull
    public final TextView homeScoreText;

    @NonNull
    public final TextView visitorScoreText;

    @NonNull
    public final TextView productNameText;

    @NonNull
    public final TextView gateNameText;

    @NonNull
    public final TextView seatNameText;

    /**
     * _localFieldCount sizes the per-field listener slots in ViewDataBinding; the concrete
     * subclass passes 0.
     */
    protected ViewTicketMyMemoriesBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout ticketLayout
        , ImageView backgroundImage
        , TextView dayOfWeekText
        , TextView dateText
        , ImageView homeTeamLogo
        , ImageView visitorTeamLogo
        , TextView homeScoreText
        , TextView visitorScoreText
        , TextView productNameText
        , TextView gateNameText
        , TextView seatNameText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ticketLayout = ticketLayout;
        this.backgroundImage = backgroundImage;
        this.dayOfWeekText = dayOfWeekText;
        this.dateText = dateText;
        this.homeTeamLogo = homeTeamLogo;
        this.visitorTeamLogo = visitorTeamLogo;
        this.homeScoreText = homeScoreText;
        this.visitorScoreText = visitorScoreText;
        this.productNameText = productNameText;
        this.gateNameText = gateNameText;
        this.seatNameText = seatNameText;
    }

    @NonNull
    public static ViewTicketMyMemoriesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true, the inflated tree is added to root; the generic return type
        // casts the result to this class.
        return DataBindingUtil.inflate(inflater, R.layout.view_ticket_my_memories, root, attachToRoot);
    }

    /**
     * The layout id selects which binding class is created for the view, and the result is cast to
     * this base type.
     */
    public static ViewTicketMyMemoriesBinding bind(@NonNull View view) {
        return (ViewTicketMyMemoriesBinding) bind(DataBindingUtil.getDefaultComponent(), view,
                R.layout.view_ticket_my_memories);
    }
}

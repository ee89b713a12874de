/*
 * Shows one ticket's details in a layout themed by ticket type, using the TicketDetail given to
 * the constructor. onViewCreated finds the views and starts two HTTP requests. One asks for
 * schedule events on the ticket's start date and fills the banner and up to two ticket buttons;
 * the other fills resaleRecords for the share text. It then calls bindTicketDetails. Transfer,
 * revoke and resale each show a LoadingDialog, call TicketModel, and on success open a share
 * chooser, a completion dialog or a viewer. Coming back from any of these asks
 * TicketDetailActivity to fetch the ticket again, which reloads this screen's data.
 */
package com.mivatra.main.ticket;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.mivatra.main.R;
import com.mivatra.main.content.view.AutoSizeTextView;
import com.mivatra.main.display.LoadingDialog;
import com.mivatra.main.model.schedule.ADBean;
import com.mivatra.main.model.ticket.TicketDetail;
import com.mivatra.main.model.ticket.TicketModel;
import com.mivatra.main.model.ticket.TransferredTicketDetail;
import com.mivatra.main.navigation.ContentNavigator;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.AnalyticsUtil;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.DateFormats;
import com.mivatra.main.util.ErrorDialogs;
import com.mivatra.main.util.Strings;
import com.mivatra.main.value.TrackActionType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import resale.ResaleRecord;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class TicketDetailFragment extends Fragment {

    /**
     * Null when the no-argument constructor was used; onCreate and onCreateView both check for
     * this before anything reads the ticket.
     */
    private TicketDetail ticket;
    private TicketDetailLayout detailLayout;
    private View receivedBadge;
    private TextView subtitle;
    private TextView abbreviatedTitle;
    private TextView venue;
    private TextView subtitle2;
    private TextView eventDate;
    private TextView openDate;
    private TextView itemName;
    private TextView gateSeat;
    private ImageView qrCodeImage;
    private TextView resaleStatusText;
    private View qrContainer;
    private TextView priceText;
    private TextView propertyName;
    private Button resaleButton;
    private Button transferButton;
    private TextView descriptionText;
    private TextView stockTypeText;
    private TextView transferDateText;
    private ImageView bannerImage;
    private FrameLayout eventFrame;
    private FrameLayout firstButtonFrame;
    private FrameLayout secondButtonFrame;
    private AutoSizeTextView firstButtonLabel;
    private AutoSizeTextView secondButtonLabel;
    /**
     * Filled asynchronously by handleResaleHistory and stays null until that response is parsed,
     * or when parsing fails; shareTicketInfo checks for null and empty before using it.
     */
    private List<ResaleRecord> resaleRecords;

    /**
     * Used when Android recreates the fragment; ticket stays null, so onCreate removes this
     * fragment instead of binding.
     */
    public TicketDetailFragment() {}

    public TicketDetailFragment(TicketDetail ticket) {
        this.ticket = ticket;
    }

    /**
     * Reloads the ticket after a transfer, resale or revoke flow ends so the screen shows the new
     * state; the cast assumes the host is a TicketDetailActivity and fails with ClassCastException
     * otherwise.
     */
    private void returnToActivity() {
        ((TicketDetailActivity)getActivity()).fetchTicketDetail(this.ticket.id);
    }

    /**
     * The loading dialog is dismissed in onTransferSuccess; on failure ErrorDialogs receives
     * requestTransfer itself as the retry action, so a retry repeats the analytics event and the
     * request.
     */
    private void requestTransfer() {
        AnalyticsUtil.getInstance().trackOpen(getContext(), R.string.tag_ticket_transfer_init);
        LoadingDialog.show(getChildFragmentManager());
        TicketModel.getInstance().transfer(
            this.getContext(),
            this.ticket.id,
            this::onTransferSuccess,
            this::onTransferError
        );
    }

    /**
     * Reached only through the confirmation dialog in showRevokeConfirm; success goes to
     * onRevokeSuccess and failure offers requestRevoke again as the retry.
     */
    private void requestRevoke() {
        LoadingDialog.show(getChildFragmentManager());
        TicketModel.getInstance().revoke(
            this.getContext(),
            this.ticket.id,
            this::onRevokeSuccess,
            this::onRevokeError
        );
    }

    /**
     * Reached only after showResaleConfirm is accepted; the success response is treated as a URL
     * to open in onResaleSuccess.
     */
    private void requestResale() {
        LoadingDialog.show(getChildFragmentManager());
        TicketModel.getInstance().resale(
            this.getContext(),
            this.ticket.id,
            this::onResaleSuccess,
            this::onResaleError
        );
    }

    /**
     * Binding order matters: the banner request starts first, then text, then the QR code and the
     * two buttons. The transferred-ticket block runs last, because bindQrCode and the button
     * updates do nothing for transferred tickets and leave that case to this block.
     */
    @SuppressLint("SetTextI18n")
    private void bindTicketDetails() {
        loadEventBanner(this.ticket.startDate);

        boolean received = TicketModel.isReceived(this.ticket);
        this.receivedBadge.setVisibility(received ? View.VISIBLE : View.GONE);

        this.subtitle.setText(this.ticket.performanceSubtitle);
        this.abbreviatedTitle.setText(this.ticket.performanceAbbreviatedTitle);
        this.venue.setText(this.ticket.venueName);
        this.subtitle2.setText(this.ticket.performanceSubtitle2);

        // Event tickets use a different date label; the resource string is passed to
        // DateFormats.formatDate as the date pattern, the same way loadEventBanner passes
        // "yyyyMMdd".
        int dateLabelRes = this.ticket.isEventTicket()
            ? R.string.event_ticket_event_date
            : R.string.ticket_details_event_date;
        this.eventDate.setText(DateFormats.formatDate(this.ticket.startDate, this.getString(dateLabelRes)));

        this.openDate.setText(DateFormats.formatDate(this.ticket.openDate, this.getString(R.string.ticket_details_open_date)));

        // Parking tickets make the item name larger and show only the gate. Other tickets make the
        // gate line larger and join gate and seat with one space, each run through
        // Strings.nullToEmpty.
        if (this.ticket.isParkingTicket()) {
            this.itemName.setText(this.ticket.productItemName);
            this.itemName.setTextSize(14);
            this.gateSeat.setText(this.ticket.gateName);
            this.gateSeat.setTextSize(12);
        } else {
            this.itemName.setText(this.ticket.productItemName);
            this.itemName.setTextSize(12);
            this.gateSeat.setText(Strings.nullToEmpty(this.ticket.gateName) + " " + Strings.nullToEmpty(this.ticket.seatName));
            this.gateSeat.setTextSize(14);
        }

        this.bindQrCode();

        // Keeps the text before the first dot: "3500.00" gives "3500" and "3500" stays "3500". An
        // empty price splits to one empty part, so the label gets an empty number.
        String[] priceParts = this.ticket.productItemPrice.split("\\.");
        String price = priceParts.length > 0 ? priceParts[0] : "";
        this.priceText.setText(this.getString(R.string.ticket_details_price, price));
        this.propertyName.setText(this.ticket.propertyName);

        this.updateResaleButton();
        this.updateTransferButton();

        this.descriptionText.setText(HtmlTextFormatter.toPlainText(this.ticket.performanceDescription1));
        this.stockTypeText.setText(HtmlTextFormatter.toPlainText(this.ticket.stockTypeDescription));

        // Darker overlay for non-VIP tickets: alpha 0x80 is about 50% black and 0xB3 is about 70%
        // black.
        if (this.isTransferred()) {
            if (this.ticket.isVipTicket()) {
                this.detailLayout.setMaskColor(0x80000000);
            } else {
                this.detailLayout.setMaskColor(0xB3000000);
            }

            // The cast holds because isTransferred tested instanceof TransferredTicketDetail just
            // above.
            TransferredTicketDetail transferredTicket = (TransferredTicketDetail)this.ticket;
            this.transferDateText.setVisibility(View.VISIBLE);
            this.transferDateText.setText(DateFormats.formatDate(transferredTicket.transferDate,
                this.getString(R.string.ticket_details_transferred_date)));

            // bindQrCode skipped transferred tickets, so this is the only place their QR
            // container's visibility is set.
            this.qrContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws the QR code only for a ticket that is not transferred, has a userValroVio, and has a
     * resaleStatus of null, 3 or 4. Otherwise qrContainer is shown over an empty image together
     * with a status text. Transferred tickets skip this entirely and are handled at the end of
     * bindTicketDetails.
     */
    private void bindQrCode() {
        if (!this.isTransferred()) {
            if (this.ticket.userValroVio != null &&
                    (this.ticket.resaleStatus == null || this.ticket.resaleStatus == 3 || this.ticket.resaleStatus == 4)) {
                this.qrContainer.setVisibility(View.INVISIBLE);
                // A width of 0 means layout has not happened yet. Here the bitmap takes
                // resaleStatusText's size, while the listener below uses the image view's own
                // size.
                if (this.resaleStatusText.getWidth() > 0) {
                    this.qrCodeImage.setImageBitmap(createQrBitmap(this.ticket.utid, this.resaleStatusText.getWidth(), this.resaleStatusText.getHeight()));
                } else {
                    // Not laid out yet: draw the code once the image has its size
                    this.qrCodeImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Removing the listener first means the code is drawn once, on the
                            // first layout pass, and not again on later relayouts.
                            v.removeOnLayoutChangeListener(this);
                            TicketDetailFragment.this.qrCodeImage.setImageBitmap(createQrBitmap(TicketDetailFragment.this.ticket.utid, v.getWidth(), v.getHeight()));
                        }
                    });
                }
            } else {
                qrContainer.setVisibility(View.VISIBLE);

                qrCodeImage.setImageDrawable(null);

                resaleStatusText.setVisibility(View.VISIBLE);

                // With userValroVio set, status 1 or 5 shows pending and 2 shows completed; any
                // other value leaves the text unchanged. Without userValroVio, null, 3 or 4 shows
                // available and anything else clears the text.
                if (this.ticket.userValroVio != null) {
                    if (ticket.resaleStatus == 1 || ticket.resaleStatus == 5) {
                        resaleStatusText.setText(R.string.ticket_details_resale_pending);
                    } else if (ticket.resaleStatus == 2) {
                        resaleStatusText.setText(R.string.ticket_details_resale_completed);
                    }
                } else if (this.ticket.resaleStatus == null || this.ticket.resaleStatus == 3 || this.ticket.resaleStatus == 4) {
                    resaleStatusText.setText(R.string.ticket_details_available);
                } else {
                    resaleStatusText.setText("");
                }
            }
        }
    }

    /**
     * Enabled only when every condition holds. Now must fall strictly between resaleStartOn and
     * resaleEndOn: with a start of 10:00 and an end of 18:00, noon enables it, but exactly 10:00
     * does not. Transferred tickets keep the enabled state set by the layout.
     */
    private void updateResaleButton() {
        if (!this.isTransferred()) {
            long today = System.currentTimeMillis();
            this.resaleButton.setEnabled(
                this.ticket.gateEntryAt == null &&
                this.ticket.enableResale &&
                !this.ticket.usedDiscountCode &&
                this.ticket.userValroVio != null &&
                this.ticket.resaleStartOn != null &&
                this.ticket.resaleStartOn.getTime() < today &&
                this.ticket.resaleEndOn != null &&
                this.ticket.resaleEndOn.getTime() > today &&
                this.ticket.resaleStatus == null
            );
        }
    }

    /**
     * One button serves two roles. Eligible tickets with transferEnabled get the transfer label
     * and start the transfer directly. Eligible tickets with transferEnabled false get the revoke
     * label and go through a confirmation first. Eligible means no gate entry and resaleStatus of
     * null, 3 or 4. Otherwise the button is disabled with the transfer label, and any earlier
     * listener is left in place.
     */
    private void updateTransferButton() {
        if (!this.isTransferred()) {
            if (this.ticket.gateEntryAt == null && this.ticket.transferEnabled &&
                (this.ticket.resaleStatus == null || this.ticket.resaleStatus == 3 || this.ticket.resaleStatus == 4)) {
                this.transferButton.setEnabled(true);
                this.transferButton.setText(R.string.ticket_details_transfer_button);
                this.transferButton.setOnClickListener(this::onTransferClick);
            } else if (this.ticket.gateEntryAt == null && !this.ticket.transferEnabled &&
                (this.ticket.resaleStatus == null || this.ticket.resaleStatus == 3 || this.ticket.resaleStatus == 4)) {
                this.transferButton.setEnabled(true);
                this.transferButton.setText(R.string.ticket_details_revoke_button);
                this.transferButton.setOnClickListener(this::onRevokeButtonClick);
            } else {
                this.transferButton.setEnabled(false);
                this.transferButton.setText(R.string.ticket_details_transfer_button);
            }
        }
    }

    /**
     * Every transferred-ticket branch in this class keys on the runtime type, not on a field of
     * the ticket.
     */
    private boolean isTransferred() {
        return ticket instanceof TransferredTicketDetail;
    }

    /**
     * Encodes the text at the exact requested size with error correction H and a margin of 2, then
     * converts each matrix cell to an opaque black or white ARGB pixel. If encoding throws
     * WriterException, it returns the untouched bitmap, which is fully transparent.
     */
    private static Bitmap createQrBitmap(String barcode, int qrWidth, int qrHeight) {
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);

        MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
        Hashtable<EncodeHintType, Object> hintMap = new Hashtable<>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hintMap.put(EncodeHintType.MARGIN, 2);

        BitMatrix bitMatrix;
        try {
            bitMatrix = qrCodeWriter.encode(barcode, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hintMap);
        } catch (WriterException e) {
            e.printStackTrace();
            return bitmap;
        }

        // Row-major buffer with stride qrWidth: for a 200-pixel width, cell (x=5, y=3) lands at
        // index 3*200+5 = 605.
        int[] pixels = new int[qrWidth * qrHeight];
        for(int y=0; y<qrHeight; y++) {
            int offset = y * qrWidth;
            for(int x=0; x<qrWidth; x++) {
                pixels[offset+x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }

        bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);

        return bitmap;
    }

    /**
     * Resale asks for confirmation first; transfer, below, starts immediately.
     */
    private void onResaleClick(View view) {
        this.showResaleConfirm();
    }

    private void onTransferClick(View view) {
        this.requestTransfer();
    }

    /**
     * The response is a URL opened with ACTION_VIEW under request code 2, so returning from it
     * reloads the ticket. If no app can open it, the exception is ignored, no reload follows, and
     * the loading dialog is still dismissed.
     */
    private void onResaleSuccess(@NonNull String response) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response));
        try {
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException ignored) { }
        LoadingDialog.dismissCurrent();
    }

    /**
     * The URL returned by the transfer call becomes the last argument of the share template; the
     * loading dialog is closed after the chooser is started.
     */
    private void onTransferSuccess(@NonNull String ticketUrl) {
        this.shareTicketInfo(ticketUrl);
        LoadingDialog.dismissCurrent();
    }

    private void onTransferError(@NonNull VolleyError error) {
        ErrorDialogs.showError(this.getContext(), error, this::requestTransfer);
    }

    private void onResaleError(@NonNull VolleyError error) {
        ErrorDialogs.showError(this.getContext(), error, this::requestResale);
    }

    private void onRevokeButtonClick(View view) {
        showRevokeConfirm();
    }

    /**
     * The chooser is shown with a null title and request code 1, so onActivityResult reloads the
     * ticket when the user comes back, whether or not anything was shared.
     */
    private void shareText(String sharedText) {
        Intent intent = new Intent().setAction(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, sharedText)
            .putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.ticket_share_title))
            .setType("text/plain");

        startActivityForResult(Intent.createChooser(intent, null), 1);
    }

    /**
     * Most fields come from the bound TextViews, not from the ticket, so the shared text matches
     * what bindTicketDetails displayed.
     */
    private void shareTicketInfo(String ticketUrl) {
        String formattedDate = DateFormats.formatDate(this.ticket.startDate, this.getString(R.string.ticket_share_date_pattern));
        String sharedText = this.getString(R.string.ticket_share_text_template,
            formattedDate,
            this.abbreviatedTitle.getText(),
            this.venue.getText(),
            this.itemName.getText(),
            this.gateSeat.getText(),
            ticketUrl
        );
        // performanceAbbreviatedTitleがなければ、同日のイベントのタイトルを利用
        if((this.abbreviatedTitle.getText()==null || this.abbreviatedTitle.getText().toString().isEmpty()) && this.resaleRecords!=null && resaleRecords.size()>0) {
            // Matching compares record.date with the start date formatted as yyyyMMdd; for 5 June
            // 2024 the key is "20240605", and only the first matching record's title is used.
            String targetDay = new SimpleDateFormat("yyyyMMdd").format(this.ticket.startDate);
            for(ResaleRecord record : resaleRecords) {
                if(Objects.equals(record.date, targetDay)) {
                    sharedText = this.getString(R.string.ticket_share_text_template,
                            formattedDate,
                            record.title,
                            this.venue.getText(),
                            this.itemName.getText(),
                            this.gateSeat.getText(),
                            ticketUrl
                    );
                    break;
                }
            }
        }
        this.shareText(sharedText);
    }

    /**
     * Adapts the dialog's click-listener signature to requestRevoke; the dialog and button
     * arguments are not used.
     */
    private void onRevokeConfirmed(DialogInterface dialog, int which) {
        this.requestRevoke();
    }

    /**
     * Same adapter for the resale confirmation's positive button.
     */
    private void onResaleConfirmed(DialogInterface dialog, int which) {
        this.requestResale();
    }

    /**
     * The analytics event fires when the dialog opens, not when it is confirmed; the null cancel
     * listener only closes the dialog.
     */
    private void showResaleConfirm() {
        AnalyticsUtil.getInstance().trackOpen(this.getContext(), R.string.tag_ticket_resale_init);
        new AlertDialog.Builder(this.requireContext())
            .setMessage(R.string.resale_confirm_message)
            .setPositiveButton(R.string.resale_confirm_button_ok, this::onResaleConfirmed)
            .setNegativeButton(R.string.dialog_cancel, null)
            .show();
    }

    /**
     * As with resale, opening the dialog is tracked; only the OK button leads on to requestRevoke.
     */
    private void showRevokeConfirm() {
        AnalyticsUtil.getInstance().trackOpen(this.getContext(), R.string.tag_ticket_revoke_init);
        new AlertDialog.Builder(this.requireContext())
            .setMessage(R.string.revoke_confirm_message)
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.alert_dialog_ok, this::onRevokeConfirmed)
            .show();
    }

    /**
     * The completion dialog reloads the ticket through its dismiss listener, so closing it by OK
     * or by any other means triggers returnToActivity.
     */
    private void onRevokeSuccess(Void response) {
        new AlertDialog.Builder(this.requireContext())
            .setMessage(R.string.revoke_message_completed)
            .setPositiveButton(R.string.alert_dialog_ok, null)
            .setOnDismissListener(this::onResaleDialogDismissed)
            .show();

        LoadingDialog.dismissCurrent();
    }

    private void onRevokeError(VolleyError error) {
        ErrorDialogs.showError(this.getContext(), error, this::requestRevoke);
    }

    /**
     * VIP is checked first, so a ticket that is both VIP and annual gets the VIP theme.
     */
    private int getTheme() {
        if (this.ticket.isVipTicket())
            return R.style.VipTicketTheme;

        if (this.ticket.isAnnualTicket())
            return R.style.AnnualTicketTheme;

        return R.style.RegularTicketTheme;
    }

    /**
     * Makes the whole frame, not just the label, clickable, and routes the click through
     * ContentNavigator with the button's selector, link and page title.
     */
    private void bindTicketButton(FrameLayout frame, TextView label, ADBean.TicketButton button) {
        frame.setVisibility(View.VISIBLE);
        frame.setOnClickListener(v->onTicketButtonClick(button, v));
        label.setText(button.getTitle());
    }

    private void onTicketButtonClick(ADBean.TicketButton button, View view) {
        ContentNavigator.getInstance().selectContent(this.getActivity(), button.getSelector(), button.getDetailLink(), button.getPageTitle());
    }

    /**
     * When the schedule request fails, the banner and both ticket buttons are hidden rather than
     * left showing layout defaults.
     */
    private void onAdError(VolleyError error) {
        firstButtonFrame.setVisibility(View.GONE);
        secondButtonFrame.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
    }

    /**
     * Parses the schedule response as an ADBean. The first event with a non-empty banner link gets
     * the banner; later events are ignored. Any exception during parsing or binding hides the
     * banner and both buttons.
     */
    private void handleAdResponse(Object response) {
        try {
            if (response != null) {
                Gson gson = new Gson();
                ADBean aDBean = gson.fromJson(response.toString(), ADBean.class);

                if (aDBean != null) {
                    if(aDBean.getEvents().size() > 0) {
                        for (ADBean.Event item : aDBean.getEvents()) {
                            if (!item.getBannerImageLink().isEmpty()) {
                                bannerImage.setVisibility(View.VISIBLE);
                                // Glide hides the banner if the image fails to load. Both
                                // callbacks return false, so Glide still handles the target in its
                                // usual way.
                                Glide.with(bannerImage).load(item.getBannerImageLink()).listener(
                                        new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                bannerImage.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                return false;
                                            }
                                        }).into(bannerImage);

                                bannerImage.setOnClickListener(view -> openBannerEvent(item, view));
                                break;
                            }
                        }
                    }

                    // Only the first two ticket buttons are used; extra entries are ignored, and
                    // unused frames are hidden.
                    if (aDBean.getTicketButtons().size() >= 2) {
                        ADBean.TicketButton firstButton = aDBean.getTicketButtons().get(0);
                        ADBean.TicketButton secondButton = aDBean.getTicketButtons().get(1);
                        bindTicketButton(firstButtonFrame, firstButtonLabel, firstButton);
                        bindTicketButton(secondButtonFrame, secondButtonLabel, secondButton);
                    } else if(aDBean.getTicketButtons().size() == 1){
                        ADBean.TicketButton firstButton = aDBean.getTicketButtons().get(0);
                        bindTicketButton(firstButtonFrame, firstButtonLabel, firstButton);
                        secondButtonFrame.setVisibility(View.GONE);
                    } else {
                        firstButtonFrame.setVisibility(View.GONE);
                        secondButtonFrame.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            firstButtonFrame.setVisibility(View.GONE);
            secondButtonFrame.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
        }
    }

    private void openBannerEvent(ADBean.Event event, View view) {
        ContentNavigator.getInstance().selectContent(this.getActivity(), event.getSelector(), event.getDetailLink(), event.getPageTitle());
    }

    /**
     * The frame click is set even when no request is sent; the schedule request is skipped when
     * the date formats to an empty string.
     */
    private void loadEventBanner(Date startDate) {
        eventFrame.setOnClickListener(view -> openEventPage(startDate, view));
        String localDate = DateFormats.formatDate(startDate, "yyyyMMdd");
        if (localDate.length() != 0) {
            Http.getInstance().get(ApiEndpoints.getScheduleEventsUrl(localDate), null, response -> handleAdResponse(response), error -> onAdError(error));
        }
    }

    /**
     * Analytics for this tap is dispatched right away, before navigation leaves the screen.
     */
    private void openEventPage(Date startDate, View view) {
        AnalyticsUtil.getInstance().trackOpen(getContext(), TrackActionType.MyTicketEvent.contentType);
        AnalyticsUtil.getInstance().dispatch();

        // The page path uses yyyy/MMdd and the title uses M/d. For 5 June 2024 that gives
        // 2024/0605 and "6/5のイベント".
        String localDate = DateFormats.formatDate(startDate, "yyyy/MMdd");
        String eventUrl = "https://www.team.example/lp/event/detail/" + localDate + ".html";

        String preHifenDate = DateFormats.formatDate(startDate, "M/d");
        String eventTitle = preHifenDate + "のイベント";

        // The page opens under the schedule navigation title, with the built URL and the per-day
        // title.
        ContentNavigator.getInstance().startContentWithTitle(getActivity(), R.string.nav_drawer_schedule, eventUrl, eventTitle);
    }

    /**
     * Reads the "result" array into resaleRecords. If the key is missing, String.valueOf gives
     * "null", which Gson turns into null. A parse exception leaves the previous value as it was.
     */
    private void handleResaleHistory(Object response) {
        try {
            JSONObject result = new JSONObject(response.toString());

            Type type = new TypeToken<List<ResaleRecord>>() {}.getType();
            resaleRecords = new Gson().fromJson(String.valueOf(result.optJSONArray("result")), type);
        } catch (Exception e) {
            // Nothing to do
        }
    }

    /**
     * Failures of the event-list request are dropped, so sharing falls back to the displayed title
     * alone.
     */
    private static void ignoreError(VolleyError error) {}

    private void onResaleDialogDismissed(DialogInterface dialog) {
        returnToActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from sharing (1) or from the resale page (2)
        if(requestCode == 1 || requestCode == 2) {
            this.returnToActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes a fragment that has no ticket. The commit is asynchronous, so onCreateView still
        // guards against the null ticket.
        if (this.ticket == null) {
            this.getParentFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.ticket == null) {
            return null;
        }
        // Inflating through a themed context applies the VIP, annual or regular style attributes
        // to every view in the layout.
        LayoutInflater contextThemeWrapper = inflater.from(new ContextThemeWrapper(this.getContext(), this.getTheme()));
        return contextThemeWrapper.inflate(R.layout.ticket_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.detailLayout = view.findViewById(R.id.ticketDetailLayout);
        this.receivedBadge = view.findViewById(R.id.receivedBadge);
        this.subtitle = view.findViewById(R.id.subtitle);
        this.abbreviatedTitle = view.findViewById(R.id.abbreviatedTitle);
        this.venue = view.findViewById(R.id.venue);
        this.subtitle2 = view.findViewById(R.id.subtitle2);
        this.eventDate = view.findViewById(R.id.eventDate);
        this.openDate = view.findViewById(R.id.openDate);
        this.itemName = view.findViewById(R.id.itemName);
        this.gateSeat = view.findViewById(R.id.gateSeat);
        this.qrCodeImage = view.findViewById(R.id.qrCodeImage);
        this.resaleStatusText = view.findViewById(R.id.resaleStatus);
        this.qrContainer = view.findViewById(R.id.qrContainer);
        this.priceText = view.findViewById(R.id.price);
        this.propertyName = view.findViewById(R.id.propertyName);
        this.resaleButton = view.findViewById(R.id.resaleButton);
        this.transferButton = view.findViewById(R.id.transferButton);
        this.descriptionText = view.findViewById(R.id.descriptionText);
        this.stockTypeText = view.findViewById(R.id.stockType);
        this.transferDateText = view.findViewById(R.id.transferDate);
        this.bannerImage = view.findViewById(R.id.bannerImage);
        this.eventFrame = view.findViewById(R.id.eventBannerFrame);
        this.firstButtonFrame = view.findViewById(R.id.ticketButtonFrameFirst);
        this.secondButtonFrame = view.findViewById(R.id.ticketButtonFrameSecond);
        this.firstButtonLabel = view.findViewById(R.id.ticketButtonLabelFirst);
        this.secondButtonLabel = view.findViewById(R.id.ticketButtonLabelSecond);
        // Both ad button labels get their line limit and size here, before handleAdResponse sets
        // their text.
        this.firstButtonLabel.setMaxLine(2);
        this.secondButtonLabel.setMaxLine(2);
        this.firstButtonLabel.setTextSize(16f);
        this.secondButtonLabel.setTextSize(16f);

        // Price is shown only for regular tickets; VIP and annual tickets keep the layout's
        // default visibility.
        if(!this.ticket.isVipTicket() && !this.ticket.isAnnualTicket()) {
            priceText.setVisibility(View.VISIBLE);
        }

        this.resaleButton.setOnClickListener(this::onResaleClick);

        // Asynchronous request; bindTicketDetails runs right away, so a share started before the
        // response arrives has no resaleRecords to fall back on.
        Http.getInstance().get(ApiEndpoints.getEventJsonUrl(), null, response -> handleResaleHistory(response), error -> ignoreError(error));

        // Must come after all the findViewById calls above, because binding writes to every one of
        // these views.
        this.bindTicketDetails();
    }
}

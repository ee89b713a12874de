/*
 * Acts as the app's client for the ticket server: logs in with an encrypted open ID to get a
 * session token, then sends token-bearing requests to list, read, transfer, revoke, resell and
 * exchange tickets. Each operation reports back through a Volley listener and error-listener pair.
 * Many results are then enriched with home and visitor team IDs or event images taken from
 * separate JSON feeds indexed by date. One shared instance holds the token, paging position,
 * detail maps and feed caches, so fetchTicketList must run first to reset caches and paging before
 * fetchMoreTicketList advances pages.
 */
package com.mivatra.main.model.ticket;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivatra.main.R;
import com.mivatra.main.net.EaglesServerError;
import com.mivatra.main.net.Http;
import com.mivatra.main.net.NullSafeTypeAdapterFactory;
import com.mivatra.main.util.SecretStringDecoder;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.DateFormats;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketModel {
    private static TicketModel instance;

    /**
     * Lazily creates the single shared instance on first call, so every caller sees the same
     * token, paging state and caches.
     */
    public static TicketModel getInstance() {
        if (instance == null) {
            instance = new TicketModel();
        }
        return instance;
    }

    /**
     * Inverse of encryptOpenId: Base64-decodes the input, splits off the leading 16-byte IV and
     * decrypts the rest with AES-GCM. The key is the first 16 UTF-8 bytes of the client secret.
     * Input that decodes to fewer than 16 bytes makes the arraycopy throw. A tampered or wrongly
     * keyed value fails GCM tag verification in doFinal as AEADBadTagException, a
     * BadPaddingException subclass.
     */
    public static String decryptOpenId(@NonNull String encryptedOpenId) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Layout: 16-byte IV followed by the GCM ciphertext.
        byte[] bytes = Base64.decode(encryptedOpenId, Base64.NO_WRAP);
        byte[] iv = new byte[16];
        System.arraycopy(bytes, 0, iv, 0, iv.length);
        AlgorithmParameterSpec parameterSpec = new IvParameterSpec(iv);
        // Everything after the IV, including the GCM tag at its end, is ciphertext; for example,
        // 40 decoded bytes give a 16-byte IV and 24 cipher bytes.
        byte[] cipherBytes = new byte[bytes.length - iv.length];
        System.arraycopy(bytes, iv.length, cipherBytes, 0, cipherBytes.length);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] key = ApiEndpoints.getClientSecret().getBytes(StandardCharsets.UTF_8);
        // The key length is taken from iv.length, so the key is always the first 16 secret bytes,
        // matching encryptOpenId; a secret shorter than 16 bytes makes SecretKeySpec throw
        // IllegalArgumentException.
        SecretKeySpec keySpec = new SecretKeySpec(key, 0, iv.length, "AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, parameterSpec);
        byte[] plainTextBytes = cipher.doFinal(cipherBytes);
        return new String(plainTextBytes, StandardCharsets.UTF_8);
    }

    /**
     * Produces the value decryptOpenId reads back: a random 16-byte IV followed by the AES-GCM
     * ciphertext and tag, Base64-encoded without line breaks so it can travel in a header.
     */
    public static String encryptOpenId(@NonNull String rawOpenId) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] key = ApiEndpoints.getClientSecret().getBytes(StandardCharsets.UTF_8);
        SecretKeySpec keySpec = new SecretKeySpec(key, 0, 16, "AES");
        byte[] iv = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        // A fresh random IV per call means the same open ID encrypts to a different string each
        // time, so encrypted IDs can't be compared directly; isReceived decrypts both before
        // comparing.
        secureRandom.nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(rawOpenId.getBytes(StandardCharsets.UTF_8));
        // The output is 16 bytes plus the encrypted length, with the IV first so decryptOpenId can
        // find it at offset 0.
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Base record of the date-indexed feeds; fetchIcons uses date as the map key, and ticket dates
     * are looked up by formatting them as yyyyMMdd, so the feed's Date values must use that form
     * to match.
     */
    private static class Icon {
        @SerializedName("Date")
        public String date;
    }

    /**
     * Event feed record; imageUrl becomes a ticket's eventIcon when its date matches.
     */
    private static class Event extends Icon {
        @SerializedName("ImageURL")
        public String imageUrl;
    }

    /**
     * Team feed record used by the farm, monthly games and other-games feeds; its two IDs are
     * copied onto matching tickets.
     */
    private static class Team extends Icon {
        @SerializedName("HomeTeamID")
        public String homeTeamId;
        @SerializedName("VisitorTeamID")
        public String visitorTeamID;
    }

    /**
     * Gson target for a feed whose JSON wraps its records in a "result" array.
     */
    private static class IconData<T extends Icon> {
        public List<T> result;
    }

    /**
     * Farm feed by date; null means not yet loaded, and it is cleared by fetchTicketList.
     */
    private Map<String, Team> farmTeamCache;
    /**
     * Other-games feed by date, loaded only when month data misses a ticket; null means not
     * loaded.
     */
    private Map<String, Team> otherGameTeamCache;
    /**
     * Event feed by date; null means not loaded.
     */
    private Map<String, Event> eventCache;
    /**
     * Session token set by login and cleared by logout; getHeaders sends it as TokenID, which is
     * null until login succeeds.
     */
    private String token;
    /**
     * Last ticket-list page loaded; reset to 1 by fetchTicketList and advanced only after
     * fetchMoreTicketList succeeds.
     */
    private int currentPage = 1;
    /**
     * Whether more current-ticket pages remain, recomputed on every postTicketList response.
     */
    private boolean hasMore;
    /**
     * Details by ticket ID, filled by fetchDetail and fetchTransferDetail and rebuilt by
     * fetchDetails.
     */
    private final Map<String, TicketDetail> details = new HashMap<>();
    /**
     * Monthly games feeds keyed by the yyyyMM string passed to fetchTeamIds.
     */
    private final Map<String, Map<String, Team>> teamCache = new HashMap<>();
    /**
     * Set by readPaperTicket and read by getPaperTicket, so readPaperTicket must succeed first.
     */
    private TicketDetail paperTicketDetail;

    /**
     * Sends a GET whose ticket_id query is the given string Base64-encoded by getUrl, and passes
     * the response's ticket_id to the listener; a response without that field is reported as
     * ParseError.
     */
    public void confirmTransfer(@NonNull Context context, @NonNull String encodedTicketId, @NonNull Response.Listener<String> listener, @NonNull Response.ErrorListener listener2) {
        final String url = getUrl(ApiEndpoints.getTicketConfirmUrl(), encodedTicketId);
        Http.getInstance().getJson(url, getHeaders(context), object -> {
            try {
                listener.onResponse(object.getString("ticket_id"));
            } catch (JSONException e) {
                listener2.onErrorResponse(new ParseError());
            }
        }, listener2);
    }

    /**
     * Posts the scanned QR code and hands back the ticket_id the server assigns; a response
     * without ticket_id becomes a ParseError.
     */
    public void exchangePaperTicket(@NonNull Context context, @NonNull String qrCode, @NonNull Response.Listener<String> listener, @NonNull Response.ErrorListener listener2) {
        JsonObject params = new JsonObject();
        params.addProperty("qr_code", qrCode);
        Http.getInstance().postJson(ApiEndpoints.getPaperETicketUrl(), getHeaders(context), params, object -> {
            try {
                String ticketId = object.getString("ticket_id");
                listener.onResponse(ticketId);
            } catch (JSONException e) {
                listener2.onErrorResponse(new ParseError());
            }
        }, listener2);
    }

    /**
     * Uncached event feed load; fetchIcon uses this directly, while list enrichment goes through
     * the cached variant.
     */
    private void fetchEventIcons(Response.Listener<Map<String, Event>> listener, Response.ErrorListener listener2) {
        Type type = new TypeToken<IconData<Event>>() {}.getType();
        fetchIcons(ApiEndpoints.getEventJsonUrl(), type, listener, listener2);
    }

    /**
     * Stores the map only on success, so a failed load is retried next time; calls made before the
     * first load finishes each start their own request.
     */
    private void fetchEventIconsWithCache(Response.Listener<Map<String, Event>> listener, Response.ErrorListener listener2) {
        if (eventCache != null) {
            listener.onResponse(eventCache);
        } else {
            fetchEventIcons(eventData -> {
                eventCache = eventData;
                listener.onResponse(eventData);
            }, listener2);
        }
    }

    /**
     * Uncached farm feed load.
     */
    private void fetchFarmTeamIds(Response.Listener<Map<String, Team>> listener, Response.ErrorListener listener2) {
        Type type = new TypeToken<IconData<Team>>() {}.getType();
        fetchIcons(ApiEndpoints.getFarmGameJsonUrl(), type, listener, listener2);
    }

    /**
     * Farm-feed counterpart of the event cache wrapper, with the same fill-on-success rule.
     */
    private void fetchFarmTeamIdsWithCache(Response.Listener<Map<String, Team>> listener, Response.ErrorListener listener2) {
        if (farmTeamCache != null) {
            listener.onResponse(farmTeamCache);
        } else {
            fetchFarmTeamIds(teamData -> {
                farmTeamCache = teamData;
                listener.onResponse(teamData);
            }, listener2);
        }
    }

    /**
     * Enriches one detail and always calls listener exactly once: on success, on a missing date,
     * and on any feed error, since listener2 just delivers the detail unchanged. It uses the
     * uncached feed loaders, so each call makes fresh requests.
     */
    private void fetchIcon(@NonNull TicketDetail detail, @NonNull Response.Listener<TicketDetail> listener) {
        Response.ErrorListener listener2 = error -> listener.onResponse(detail);
        if (detail.isEventTicket()) {
            fetchEventIcons(eventData -> {
                // Event records are matched by the ticket's start date formatted as yyyyMMdd.
                Event event = eventData.get(DateFormats.formatDate(detail.startDate, "yyyyMMdd"));
                if (event != null) {
                    detail.eventIcon = Uri.parse(event.imageUrl);
                }
                listener.onResponse(detail);
            }, listener2);
        } else {
            // Copies team IDs on a date match and returns whether one was found; only the monthly
            // branch uses the result to decide on the fallback lookup.
            Function<Map<String, Team>, Boolean> fun = teamData -> {
                Team team = teamData.get(DateFormats.formatDate(detail.startDate, "yyyyMMdd"));
                if (team == null) {
                    return false;
                } else {
                    detail.homeTeamId = team.homeTeamId;
                    detail.visitorTeamId = team.visitorTeamID;
                    return true;
                }
            };
            if (detail.isFarmTeam()) {
                fetchFarmTeamIds(teamData -> {
                    fun.apply(teamData);
                    listener.onResponse(detail);
                }, listener2);
            } else {
                // Monthly games data is requested by the yyyyMM month of the start date, then
                // searched by the full yyyyMMdd date.
                String numericMonthDate = DateFormats.formatDate(detail.startDate, "yyyyMM");
                fetchTeamIds(numericMonthDate, teamData -> {
                    boolean success = fun.apply(teamData);
                    if (success) {
                        listener.onResponse(detail);
                    } else {
                        // A date missing from the month's data is looked up once more in the
                        // other-games feed; the listener fires whether or not that second lookup
                        // matches.
                        fetchOtherGameTeamIds(teamData2 -> {
                            fun.apply(teamData2);
                            listener.onResponse(detail);
                        }, listener2);
                    }
                }, listener2);
            }
        }
    }

    /**
     * Shared loader for all feeds: sends a GET with no headers, parses the body with Gson into the
     * given IconData type and indexes the records by date. Two records with the same date leave
     * the later one in the map. Any parse failure, including a missing result array, reaches
     * listener2 wrapped in a VolleyError.
     */
    private <T extends Icon> void fetchIcons(@NonNull String url, @NonNull Type type, Response.Listener<Map<String, T>> listener, Response.ErrorListener listener2) {
        Http.getInstance().get(url, null, response -> {
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullSafeTypeAdapterFactory()).create();
            try {
                IconData<T> iconData = gson.fromJson(response.toString(), type);
                Map<String, T> map = new HashMap<>();
                for (T data : iconData.result) {
                    map.put(data.date, data);
                }
                listener.onResponse(map);
            } catch (Exception e) {
                listener2.onErrorResponse(new VolleyError(e));
            }
        }, listener2);
    }

    /**
     * Uncached other-games feed load, used as the fallback when month data has no entry for a
     * date.
     */
    private void fetchOtherGameTeamIds(Response.Listener<Map<String, Team>> listener, Response.ErrorListener listener2) {
        Type type = new TypeToken<IconData<Team>>() {}.getType();
        fetchIcons(ApiEndpoints.getGameJsonUrl(), type, listener, listener2);
    }

    /**
     * Other-games cache wrapper with the same fill-on-success rule.
     */
    private void fetchOtherGameTeamIdsWithCache(Response.Listener<Map<String, Team>> listener, Response.ErrorListener listener2) {
        if (otherGameTeamCache != null) {
            listener.onResponse(otherGameTeamCache);
        } else {
            fetchOtherGameTeamIds(teamData -> {
                otherGameTeamCache = teamData;
                listener.onResponse(teamData);
            }, listener2);
        }
    }

    /**
     * Adds the month as the p query parameter, so each yyyyMM month is a separate request and
     * cache entry.
     */
    private void fetchTeamIds(@NonNull String numericMonthDate, Response.Listener<Map<String, Team>> listener, Response.ErrorListener listener2) {
        String url = Uri.parse(ApiEndpoints.getGamesUrl()).buildUpon().appendQueryParameter("p", numericMonthDate).build().toString();
        Type type = new TypeToken<IconData<Team>>() {}.getType();
        fetchIcons(url, type, listener, listener2);
    }

    /**
     * Month-keyed cache; entries are added only on success and stay until fetchTicketList clears
     * them.
     */
    private void fetchTeamIdsWithCache(@NonNull String numericMonthDate, Response.Listener<Map<String, Team>> listener, Response.ErrorListener listener2) {
        Map<String, Team> data = teamCache.get(numericMonthDate);
        if (data != null) {
            listener.onResponse(data);
        } else {
            fetchTeamIds(numericMonthDate, teamData -> {
                teamCache.put(numericMonthDate, teamData);
                listener.onResponse(teamData);
            }, listener2);
        }
    }

    /**
     * Builds a new mutable map on each call, so callers such as fetchTransferDetail can add
     * headers without affecting other requests. The app secret is decoded from a string resource
     * on every call.
     */
    private Map<String, String> getHeaders(@NonNull Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("TokenID", token);
        map.put("App-Secret", SecretStringDecoder.decodeSecret(context, context.getString(R.string.app_secret)));
        return map;
    }

    @NonNull
    private String getUrl(@NonNull String url, @NonNull String rawTicketId) {
        // Encodes with the platform default charset and NO_WRAP so no newline enters the URL;
        // appendQueryParameter then percent-encodes any '+', '/' and '=' in the Base64 text.
        String ticketId = Base64.encodeToString(rawTicketId.getBytes(), Base64.NO_WRAP);
        return Uri.parse(url).buildUpon().appendQueryParameter("ticket_id", ticketId).build().toString();
    }

    /**
     * Returns true only when both open IDs are present, both decrypt and the plain values differ.
     * A missing ID or any decryption failure yields false, so malformed data reads as a ticket the
     * user bought.
     */
    public static boolean isReceived(@NonNull TicketDetail detail) {
        if (detail.purchaserOpenId != null && detail.userOpenId != null) {
            try {
                String purchaserOpenId = decryptOpenId(detail.purchaserOpenId);
                String userOpenId = decryptOpenId(detail.userOpenId);
                return !purchaserOpenId.equals(userOpenId);
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    /**
     * Session calls carry the freshly encrypted open ID in TokenID instead of the session token,
     * with an empty JSON body. If encryption fails, listener2 is called at once and no request is
     * sent.
     */
    private void postSession(@NonNull Context context, @NonNull String url, @NonNull String openId, @NonNull Response.Listener<JSONObject> listener, @NonNull Response.ErrorListener listener2) {
        Map<String, String> map = new HashMap<>();
        String encOpenId;
        try {
            encOpenId = encryptOpenId(openId);
        } catch (Exception e) {
            listener2.onErrorResponse(new VolleyError(e));
            return;
        }
        map.put("TokenID", encOpenId);
        map.put("APP-Secret", SecretStringDecoder.decodeSecret(context, context.getString(R.string.app_secret)));
        Http.getInstance().postJson(url, map, new JsonObject(), listener, listener2);
    }

    /**
     * Requests one page of current tickets, type C, 10 per page. It enriches the page through the
     * list fetchIcons before calling listener, so enrichment failures never reach listener2.
     */
    private void postTicketList(@NonNull Context context, int page, Response.Listener<TicketList> listener, Response.ErrorListener listener2) {
        JsonObject params = new JsonObject();
        params.addProperty("page", page);
        params.addProperty("limit", 10);
        params.addProperty("type", "C");
        Http.getInstance().postJson(ApiEndpoints.getTicketListUrl(), TicketList.class, getHeaders(context), params, ticketList -> {
            // Items seen so far are compared with the server total: page 2 with 10 items and a
            // total of 25 gives 20 < 25, so hasMore is true; page 3 with 5 items gives 25, not
            // less, so it is false.
            hasMore = (page - 1) * 10 + ticketList.tickets.size() < ticketList.totalTickets;
            fetchIcons(ticketList, listener);
        }, listener2);
    }

    public void fetchDetail(@NonNull Context context, @NonNull String ticketId, @NonNull Response.Listener<TicketDetail> listener, @NonNull Response.ErrorListener listener2) {
        JsonObject params = new JsonObject();
        params.addProperty("ticket_id", ticketId);
        // Caches the returned detail by its id before handing it on; no icon enrichment is done
        // here.
        Http.getInstance().postJson(ApiEndpoints.getTicketDetailsUrl(), TicketDetail.class, getHeaders(context), params, detail -> {
            details.put(detail.id, detail);
            listener.onResponse(detail);
        }, listener2);
    }

    /**
     * Chains two posts with the same venue and start time: the ticket details, then the transfer
     * history. The listener gets regular, then parking, then transferred tickets. Only the first
     * list goes into details, and only once the second request succeeds; a failure at either step
     * leaves details as it was.
     */
    public void fetchDetails(@NonNull Context context, @NonNull String venueId, @NonNull Date startDate, @NonNull Response.Listener<List<TicketDetail>> listener, @NonNull Response.ErrorListener listener2) {
        JsonObject params = new JsonObject();
        params.addProperty("venue_id", venueId);
        params.addProperty("start_on", DateFormats.formatDate(startDate, "yyyy-MM-dd HH:mm:ss"));
        Http.getInstance().postJson(ApiEndpoints.getTicketDetailsUrl(), TypeToken.getParameterized(List.class, TicketDetail.class).getType(), getHeaders(context), params, (List<TicketDetail> tickets) -> {
            // Copies the first response so the later call is independent of the list instance the
            // HTTP layer returned.
            List<TicketDetail> ticketDetails = new ArrayList<>(tickets);
            Http.getInstance().postJson(ApiEndpoints.getTransferHistoryDetailUrl(), TypeToken.getParameterized(List.class, TransferredTicketDetail.class).getType(), getHeaders(context), params, (List<TransferredTicketDetail> transferredTickets) -> {
                // Clearing here keeps details limited to the latest venue and time.
                this.details.clear();
                List<TicketDetail> regularDetails = new ArrayList<>();
                List<TicketDetail> parkingDetails = new ArrayList<>();
                for (TicketDetail detail : ticketDetails) {
                    this.details.put(detail.id, detail);
                    if (detail.isParkingTicket()) {
                        parkingDetails.add(detail);
                    } else {
                        regularDetails.add(detail);
                    }
                }
                // Order: regular tickets, then parking tickets, then transferred tickets.
                regularDetails.addAll(parkingDetails);
                // This compiles only because TransferredTicketDetail is a TicketDetail subtype;
                // transferred entries appear in the result but not in details.
                regularDetails.addAll(transferredTickets);
                listener.onResponse(regularDetails);
            }, listener2);
        }, listener2);
    }

    /**
     * Requests the page after currentPage and advances currentPage only on success, so a failed
     * load retries the same page.
     */
    public void fetchMoreTicketList(@NonNull Context context, Response.Listener<TicketList> listener, Response.ErrorListener listener2) {
        postTicketList(context, currentPage + 1, ticketList -> {
            currentPage++;
            listener.onResponse(ticketList);
        }, listener2);
    }

    /**
     * Lists past tickets (type P) for the given page without icon enrichment or paging state; an
     * empty page is reported as a null result, not an error.
     */
    public void fetchPastTickets(@NonNull Context context, int page, Response.Listener<TicketList> listener, Response.ErrorListener listener2) {
        JsonObject params = new JsonObject();
        params.addProperty("page", page);
        params.addProperty("limit", 10);
        params.addProperty("type", "P");
        Http.getInstance().postJson(ApiEndpoints.getTicketListUrl(), TicketList.class, getHeaders(context), params, ticketList -> {
            if (ticketList.tickets.isEmpty()) {
                listener.onResponse(null);
            } else {
                listener.onResponse(ticketList);
            }
        }, listener2);
    }

    /**
     * Fetches only the first past ticket (type P, limit 1); null means there is none.
     */
    public void fetchTicket(@NonNull Context context, @NonNull Response.Listener<TicketItem> listener, Response.ErrorListener listener2) {
        JsonObject params = new JsonObject();
        params.addProperty("page", 1);
        params.addProperty("limit", 1);
        params.addProperty("type", "P");
        Http.getInstance().postJson(ApiEndpoints.getTicketListUrl(), TicketList.class, getHeaders(context), params, ticketList -> {
            if (ticketList.tickets.isEmpty()) {
                listener.onResponse(null);
            } else {
                listener.onResponse(ticketList.tickets.get(0));
            }
        }, listener2);
    }

    /**
     * Reuses the details endpoint with venue and start time but keeps just the first entry, giving
     * null for a null or empty list, and does not touch details.
     */
    public void fetchTicketDetail(@NonNull Context context, @NonNull String venueId, @NonNull Date startDate, @NonNull Response.Listener<TicketDetail> listener, @NonNull Response.ErrorListener listener2) {
        JsonObject params = new JsonObject();
        params.addProperty("venue_id", venueId);
        params.addProperty("start_on", DateFormats.formatDate(startDate, "yyyy-MM-dd HH:mm:ss"));
        Http.getInstance().postJson(ApiEndpoints.getTicketDetailsUrl(), TypeToken.getParameterized(List.class, TicketDetail.class).getType(), getHeaders(context), params, (List<TicketDetail> ticketDetails) -> {
            if (ticketDetails != null && ticketDetails.size() > 0) {
                listener.onResponse(ticketDetails.get(0));
            } else {
                listener.onResponse(null);
            }
        }, listener2);
    }

    /**
     * Starts a fresh current-ticket listing: all feed caches and the page counter are reset so
     * enrichment uses newly loaded feeds.
     */
    public void fetchTicketList(@NonNull Context context, Response.Listener<TicketList> listener, Response.ErrorListener listener2) {
        teamCache.clear();
        farmTeamCache = null;
        eventCache = null;
        otherGameTeamCache = null;
        currentPage = 1;
        postTicketList(context, 1, listener, listener2);
    }

    /**
     * Same single-item query as fetchTicket but for current tickets (type C).
     */
    public void fetchTodayTicket(@NonNull Context context, @NonNull Response.Listener<TicketItem> listener, Response.ErrorListener listener2) {
        JsonObject params = new JsonObject();
        params.addProperty("page", 1);
        params.addProperty("limit", 1);
        params.addProperty("type", "C");
        Http.getInstance().postJson(ApiEndpoints.getTicketListUrl(), TicketList.class, getHeaders(context), params, ticketList -> {
            if (ticketList.tickets.isEmpty()) {
                listener.onResponse(null);
            } else {
                listener.onResponse(ticketList.tickets.get(0));
            }
        }, listener2);
    }

    /**
     * Expects a Base64 ticket ID, as produced by getUrl, and decodes it with the platform default
     * charset. Invalid Base64 calls listener2 without a request. The Transfer-Confirm header is
     * added to the usual headers, and the result passes through fetchIcon, which always reaches
     * listener.
     */
    public void fetchTransferDetail(@NonNull Context context, @NonNull String ticketId, @NonNull Response.Listener<TicketDetail> listener, @NonNull Response.ErrorListener listener2) {
        String decodedTicketId;
        try {
            decodedTicketId = new String(Base64.decode(ticketId, Base64.NO_WRAP));
        } catch (IllegalArgumentException ignore) {
            listener2.onErrorResponse(new VolleyError());
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("ticket_id", decodedTicketId);
        Map<String, String> headers = getHeaders(context);
        headers.put("Transfer-Confirm", "True");
        Http.getInstance().postJson(ApiEndpoints.getTicketDetailsUrl(), TicketDetail.class, headers, params, detail -> {
            details.put(detail.id, detail);
            fetchIcon(detail, listener);
        }, listener2);
    }

    /**
     * Enriches the detail stored by readPaperTicket; if none is stored, it reports a bare
     * VolleyError.
     */
    public void getPaperTicket(@NonNull Response.Listener<TicketDetail> listener, @NonNull Response.ErrorListener listener2) {
        if (paperTicketDetail == null) {
            listener2.onErrorResponse(new VolleyError());
            return;
        }
        fetchIcon(paperTicketDetail, listener);
    }

    public boolean hasToken() {
        return token != null;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Exchanges the encrypted open ID for a login token that later requests send through
     * getHeaders; a response without login_token goes to listener2.
     */
    public void login(@NonNull Context context, @NonNull String openId, @NonNull Response.Listener<String> listener, @NonNull Response.ErrorListener listener2) {
        postSession(context, ApiEndpoints.getSessionLoginUrl(), openId, object -> {
            try {
                token = object.getString("login_token");
                listener.onResponse(token);
            } catch (JSONException e) {
                listener2.onErrorResponse(new VolleyError(e));
            }
        }, listener2);
    }

    /**
     * Clears the token and reports success either when the logout request succeeds or when the
     * server answers with error code ER1001; any other error keeps the token and goes to
     * listener2.
     */
    public void logout(@NonNull Context context, @NonNull String openId, Response.Listener<Void> listener, Response.ErrorListener listener2) {
        postSession(context, ApiEndpoints.getLogoutUrl(), openId, jsonObject -> {
            token = null;
            listener.onResponse(null);
        }, error -> {
            if (error instanceof EaglesServerError && "ER1001".equals(((EaglesServerError) error).errorCode)) {
                token = null;
                listener.onResponse(null);
            } else {
                listener2.onErrorResponse(error);
            }
        });
    }

    /**
     * Looks up a paper ticket by utid and only stores the result for getPaperTicket; icon
     * enrichment is left to that later call.
     */
    public void readPaperTicket(@NonNull Context context, @NonNull String utid, @NonNull Response.Listener<TicketDetail> listener, @NonNull Response.ErrorListener listener2) {
        JsonObject params = new JsonObject();
        params.addProperty("utid", utid);
        Map<String, String> headers = getHeaders(context);
        headers.put("Transfer-Confirm", "True");
        Http.getInstance().postJson(ApiEndpoints.getTicketDetailsUrl(), TicketDetail.class, headers, params, detail -> {
            paperTicketDetail = detail;
            listener.onResponse(detail);
        }, listener2);
    }

    /**
     * GET with the Base64 ticket ID in the query; the response body is not read, and success means
     * only that the request completed.
     */
    public void rejectTransfer(@NonNull Context context, @NonNull String encodedTicketId, @NonNull Response.Listener<Void> listener, @NonNull Response.ErrorListener listener2) {
        String url = getUrl(ApiEndpoints.getTicketRejectUrl(), encodedTicketId);
        Http.getInstance().getJson(url, getHeaders(context), object -> {
            listener.onResponse(null);
        }, listener2);
    }

    /**
     * Passes on the httplink URL from the response; a response without it becomes a ParseError.
     */
    public void resale(@NonNull Context context, @NonNull String ticketId, @NonNull Response.Listener<String> listener, @NonNull Response.ErrorListener listener2) {
        JsonObject params = new JsonObject();
        params.addProperty("ticket_id", ticketId);
        Http.getInstance().postJson(ApiEndpoints.getTicketResaleUrl(), getHeaders(context), params, object -> {
            try {
                String url = object.getString("httplink");
                listener.onResponse(url);
            } catch (JSONException e) {
                listener2.onErrorResponse(new ParseError());
            }
        }, listener2);
    }

    /**
     * Same GET pattern as rejectTransfer on the revoke endpoint; success carries no data.
     */
    public void revoke(@NonNull Context context, @NonNull String rawTicketId, @NonNull Response.Listener<Void> listener, @NonNull Response.ErrorListener listener2) {
        String url = getUrl(ApiEndpoints.getRevokeUrl(), rawTicketId);
        Http.getInstance().getJson(url, getHeaders(context), object -> {
            listener.onResponse(null);
        }, listener2);
    }

    /**
     * Returns the dynamic_link from the response, or ParseError if it is absent.
     */
    public void transfer(@NonNull Context context, @NonNull String rawTicketId, @NonNull Response.Listener<String> listener, @NonNull Response.ErrorListener listener2) {
        String url = getUrl(ApiEndpoints.getTransferUrl(), rawTicketId);
        Http.getInstance().getJson(url, getHeaders(context), object -> {
            try {
                String dynamicLink = object.getString("dynamic_link");
                listener.onResponse(dynamicLink);
            } catch (JSONException e) {
                listener2.onErrorResponse(new ParseError());
            }
        }, listener2);
    }

    /**
     * Sorts a ticket page into three groups: event tickets, farm-team tickets, and other tickets
     * bucketed by yyyyMM month. It loads each group's feed and copies matching data onto the
     * items, then calls listener once with the same list after every non-empty group finishes.
     * Feed errors count as finished, so this method never fails.
     */
    private void fetchIcons(@NonNull TicketList ticketList, @NonNull Response.Listener<TicketList> listener) {
        if (ticketList.tickets.isEmpty()) {
            listener.onResponse(ticketList);
            return;
        }
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMM");
        List<TicketItem> farmTickets = new LinkedList<>();
        List<TicketItem> eventTickets = new LinkedList<>();
        Map<String, List<TicketItem>> monthMap = new HashMap<>();
        for (TicketItem ticketItem : ticketList.tickets) {
            if (ticketItem.isEventTicket()) {
                eventTickets.add(ticketItem);
            } else if (ticketItem.isFarmTeam()) {
                farmTickets.add(ticketItem);
            } else {
                String monthKey = DateFormats.formatWith(ticketItem.startDate, dateFormat2);
                List<TicketItem> itemList = monthMap.get(monthKey);
                if (itemList == null) {
                    itemList = new LinkedList<>();
                    monthMap.put(monthKey, itemList);
                }
                itemList.add(ticketItem);
            }
        }
        // One pending count per non-empty group; the listener fires once all groups are done.
        int[] count = new int[1];
        // All counts must be set before any fetch starts: the cached loaders can call back
        // synchronously, and a count raised per group as it launched could hit zero early and fire
        // listener too soon.
        if (!farmTickets.isEmpty()) {
            count[0]++;
        }
        if (!eventTickets.isEmpty()) {
            count[0]++;
        }
        if (!monthMap.isEmpty()) {
            count[0]++;
        }
        // The one-element arrays let the lambdas change the counts despite Java's
        // effectively-final capture rule; with farm and month groups both present, count starts at
        // 2 and listener fires on the second completion.
        Runnable runnable = () -> {
            count[0]--;
            if (count[0] == 0) {
                listener.onResponse(ticketList);
            }
        };
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Farm tickets never go to the other-games fallback; those without a date match just keep
        // their current IDs.
        if (!farmTickets.isEmpty()) {
            fetchFarmTeamIdsWithCache(teamData -> {
                for (TicketItem ticketItem : farmTickets) {
                    String dateKey = DateFormats.formatWith(ticketItem.startDate, dateFormat);
                    Team team = teamData.get(dateKey);
                    if (team != null) {
                        ticketItem.homeTeamId = team.homeTeamId;
                        ticketItem.visitorTeamId = team.visitorTeamID;
                    }
                }
                runnable.run();
            }, error -> runnable.run());
        }
        if (!eventTickets.isEmpty()) {
            fetchEventIconsWithCache(eventData -> {
                for (TicketItem ticketItem : eventTickets) {
                    String dateKey = DateFormats.formatWith(ticketItem.startDate, dateFormat);
                    Event event = eventData.get(dateKey);
                    if (event != null) {
                        ticketItem.eventIcon = Uri.parse(event.imageUrl);
                    }
                }
                runnable.run();
            }, error -> runnable.run());
        }
        // Tickets not found in their month's data are looked up in the other-game data afterwards.
        int[] count2 = new int[1];
        // Counts pending month requests; the month group as a whole takes one slot of count,
        // released only after all months and any fallback finish. With no month tickets the loop
        // never runs, matching the slot that was never added.
        count2[0] = monthMap.size();
        // Collects items missing from their month's data, across all months, for one combined
        // other-games lookup.
        List<TicketItem> other = new LinkedList<>();
        Runnable runnable2 = () -> {
            count2[0]--;
            if (count2[0] == 0) {
                if (other.isEmpty()) {
                    runnable.run();
                } else {
                    fetchOtherGameTeamIdsWithCache(teamData -> {
                        for (TicketItem ticketItem : other) {
                            String dateKey = DateFormats.formatWith(ticketItem.startDate, dateFormat);
                            Team team = teamData.get(dateKey);
                            if (team != null) {
                                ticketItem.homeTeamId = team.homeTeamId;
                                ticketItem.visitorTeamId = team.visitorTeamID;
                            }
                        }
                        runnable.run();
                    }, error -> runnable.run());
                }
            }
        };
        // Each callback captures its own entry, so it updates only that month's items. When a
        // month's request fails, its items are neither matched nor added to other, so they stay
        // unenriched.
        for (Map.Entry<String, List<TicketItem>> entry : monthMap.entrySet()) {
            fetchTeamIdsWithCache(entry.getKey(), teamData -> {
                for (TicketItem ticketItem : entry.getValue()) {
                    String dateKey = DateFormats.formatWith(ticketItem.startDate, dateFormat);
                    Team team = teamData.get(dateKey);
                    if (team != null) {
                        ticketItem.homeTeamId = team.homeTeamId;
                        ticketItem.visitorTeamId = team.visitorTeamID;
                    } else {
                        other.add(ticketItem);
                    }
                }
                runnable2.run();
            }, error -> runnable2.run());
        }
    }
}

/*
 * Keeps one shared menu cache that loadData fills from two results: the contents composition
 * fetched over HTTP and the success flag from PitariModel.fetchExperiments. A ResultCollector
 * waits for both, and a block passed to CoKt.launch then parses the stadium, more, team and
 * ballpark menus into cached MenuData and hands each to its registered listener. The caller of
 * loadData gets the composition JSON as soon as the HTTP call answers. Callers that arrive during
 * a running load are queued and get homeJson, or null after a failed composition, once parsing
 * ends.
 */
package com.mivatra.main.model.menu;

import com.android.volley.VolleyError;
import com.mivatra.main.model.pitari.PitariModel;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.EventTracker;
import com.mivatra.main.util.ResultCollector;
import com.cj.coroutines.CoKt;

import java.util.ArrayList;

import org.json.JSONObject;

public class MenuModel {
	
	/**
	 * Selects which cached MenuData getDataCache returns.
	 */
	public enum MenuType {
		TEAM,
		BALLPARK,
		MORE,
		STADIUM_EVENT,
		STADIUM_MENU
	}

	public interface Process {
		void done(JSONObject homeJson);
	}

	public interface MoreMenuListener {
		void onLoadData(MenuData menuData);
	}

	public interface TeamMenuListener {
		void onLoadData(MenuData menuData);
	}

	public interface BallparkMenuListener {
		void onLoadData(MenuData menuData);
	}

	public interface StadiumMenuListener {
		void onLoadData(MenuData stadiumEvent, MenuData stadiumNavi);
	}

	public interface CompositionRequestFail {
		void requestFailed(Exception exception);
	}
	
	
	private static MenuModel instance;
	/**
	 * Created on first call; all callers share the same cache, listeners and loading state.
	 */
	public static MenuModel getInstance() {
		if (instance == null) {
			instance = new MenuModel();
		}
		return instance;
	}

	/**
	 * Last composition response, set by the HTTP success callback and cleared by clearDataCache.
	 */
	public JSONObject homeJson;
	private CompositionRequestFail compositionRequestFail;

	private MenuData menuDataTeam = null;
	private MenuData menuDataBallpark = null;
	private MenuData menuDataMore = null;
	private MenuData menuDataStadiumEvent = null;
	private MenuData menuDataStadiumMenu = null;

	/**
	 * Keys under navi.menu, read in this order by setObjArray; each becomes the area of the
	 * entries built from it.
	 */
	private final String[] stadiumMenus = {"prepare", "stadiumentry", "spectate", "matchended"};

	private MoreMenuListener moreMenuListener = null;
	private StadiumMenuListener stadiumMenuListener = null;
	private TeamMenuListener teamMenuListener = null;
	private BallparkMenuListener ballparkMenuListener = null;

	private MenuModel() {
	}

	/**
	 * True after an HTTP error or an unparsable response, false again after a parsed one; queued
	 * callers get null while it is true.
	 */
	public boolean compositionFailed = false;

	/**
	 * Stays true from the start of loadData until the parsing block has drained the queue, so
	 * overlapping calls wait instead of sending a second request.
	 */
	private boolean menuLoading = false;
	// Callers that came while a load was running get its result when it ends.
	private final ArrayList<Process> waitingProcesses = new ArrayList<>();

	public void clearDataCache() {
		homeJson = null;
		menuDataTeam = null;
		menuDataBallpark = null;
		menuDataMore = null;
		menuDataStadiumEvent = null;
		menuDataStadiumMenu = null;
	}

	/**
	 * Returns null for a type that no finished load has filled, or after clearDataCache.
	 */
	public MenuData getDataCache(MenuType type) {
		MenuData data = null;
		switch (type) {
			case TEAM:
				data = menuDataTeam;
				break;
			case BALLPARK:
				data = menuDataBallpark;
				break;
			case MORE:
				data = menuDataMore;
				break;
			case STADIUM_EVENT:
				data = menuDataStadiumEvent;
				break;
			case STADIUM_MENU:
				data = menuDataStadiumMenu;
				break;
		}
		return data;
	}

	public void loadData(final Process process) {

		EventTracker.getInstance().logEvent("start load menu data");

		// A queued process is called only at the end of the running load, not by its HTTP
		// callback.
		if (menuLoading) {
			waitingProcesses.add(process);
			return;
		}
		menuLoading = true;

		final String url = ApiEndpoints.getContentsCompositionUrl();

			// waits for the composition response (slot 0) and the Pitari result (slot 1)
			final ResultCollector collector = new ResultCollector(2, new ResultCollector.ResultListener() {
				// Runs once both slots are set, whichever of the two requests finishes last.
				@Override
				public void onAllResults(Object[] results) {
					EventTracker.getInstance().logEvent("MENU MODEL COMPLETE JSON: " + results[0]);

					CoKt.launch(() -> {
						JSONObject menuJson = null;
						// Reset first so that, without Pitari banners, the composition's event
						// list is used instead of the previous load's banners.
						menuDataStadiumEvent = null;
						boolean pitariapply = (boolean) results[1];
						if (pitariapply) {
							EventTracker.getInstance().logEvent("PITARI SDK SUCCESS");

							try {

								menuDataStadiumEvent = new MenuData();
								menuDataStadiumEvent.menuList = new ArrayList<>();
								// Tries stadium_banner1 through stadium_banner5; a key whose
								// getContent is null is skipped, so three keys with content give
								// three entries.
								for (int n = 1; n <= 5; n++) {
									String content = PitariModel.getInstance()
											.getContent("stadium_banner" + n);
									EventTracker.getInstance()
											.logEvent("PITARSDK CONTENT:" + content);
									if (content != null) {
										JSONObject obj = new JSONObject(content);
										menuDataStadiumEvent.menuList.add(
												new MenuData.Menu().set(
														obj));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								EventTracker.getInstance()
										.logEvent("MenuModel sdk json convert failed");

							} finally {
								// An empty banner list becomes null so the navi block below falls
								// back to the composition's event array.
								if (menuDataStadiumEvent.menuList.isEmpty()) {
									menuDataStadiumEvent = null;
								}
							}
						} else {
							EventTracker.getInstance().logScreen("PITARI SDK Failed");

						}

						JSONObject json;
						try {
							// Slot 0 holds homeJson or null; a null slot throws here, is caught,
							// and leaves json null, which skips the navi parsing.
							json = new JSONObject(results[0].toString());
						} catch (Exception e) {
							e.printStackTrace();
							json = null;
						}

						if (json != null) {
							try {
								menuJson = json.getJSONObject("navi");
							} catch (Exception e) {
								e.printStackTrace();

							}
						}

						if (menuJson != null) {
							try {
								JSONObject stadiumJson = menuJson.getJSONObject("menu");
								menuDataStadiumMenu = new MenuData().setObjArray(stadiumJson, stadiumMenus);
								if (menuDataStadiumEvent == null) {
									// Composition events are used only when Pitari gave no
									// banners.
									menuDataStadiumEvent = new MenuData().set(menuJson, "event");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (stadiumMenuListener != null) {
							stadiumMenuListener.onLoadData(menuDataStadiumEvent, menuDataStadiumMenu);
						}

						try {
							// others, team and ballpark are read from the top level of the
							// response; with json null, set leaves each list empty.
							menuDataMore = new MenuData().set(json, "others");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (moreMenuListener != null) {
							moreMenuListener.onLoadData(menuDataMore);
						}
						// The old top tabs' menus, under "team" and "ballpark" beside "others".
						menuDataTeam = new MenuData().set(json, "team");
						if (teamMenuListener != null) {
							teamMenuListener.onLoadData(menuDataTeam);
						}
						menuDataBallpark = new MenuData().set(json, "ballpark");
						if (ballparkMenuListener != null) {
							ballparkMenuListener.onLoadData(menuDataBallpark);
						}

						// Cleared and copied before notifying, so a waiting process that calls
						// loadData again starts a fresh load instead of joining the list being
						// drained.
						menuLoading = false;
						ArrayList<Process> waiting = new ArrayList<>(waitingProcesses);
						waitingProcesses.clear();
						for (Process waitingProcess : waiting) {
							waitingProcess.done(compositionFailed ? null : homeJson);
						}
					}, false);
				}
			});


			// The initiating process is answered here, before the menus are parsed; both callbacks
			// fill slot 0, so the HTTP side always reaches the collector.
			Http.getInstance().init().get(
					url,
					null,
					json -> {
						if (json != null) {
							try {
								// A parse failure reports null to process and the exception to the
								// failure listener.
								homeJson = new JSONObject(json.toString());
								process.done(homeJson);
								compositionFailed = false;
							} catch (Exception e) {
								e.printStackTrace();
								process.done(null);
								if (compositionRequestFail != null) {
									compositionRequestFail.requestFailed(e);
								}
								compositionFailed = true;
							}
						}
						collector.setResult(0, homeJson);
					},
					(VolleyError exception) -> {
						compositionFailed = true;
						process.done(null);
						collector.setResult(0, null);
						if (compositionRequestFail != null) {
							compositionRequestFail.requestFailed(exception);
						}
					}
			);


		// Started right after the HTTP request without waiting for it; its success flag fills slot
		// 1.
		PitariModel.getInstance().fetchExperiments((isSuccess, throwable) -> {
			collector.setResult(1, isSuccess);
		});
	}

	public void setCompositionRequestFail(CompositionRequestFail requestFail) {
		compositionRequestFail = requestFail;
	}

	/**
	 * Each setter keeps one listener per kind, replacing any earlier one, and returns this for
	 * chaining.
	 */
	public MenuModel setListener(MoreMenuListener listener) {
		moreMenuListener = listener;
		return this;
	}

	public MenuModel setListener(StadiumMenuListener listener) {
		stadiumMenuListener = listener;
		return this;
	}

	public MenuModel setListener(TeamMenuListener listener) {
		teamMenuListener = listener;
		return this;
	}

	public MenuModel setListener(BallparkMenuListener listener) {
		ballparkMenuListener = listener;
		return this;
	}


}

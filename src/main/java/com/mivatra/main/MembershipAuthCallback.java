/*
 * Handles the result of the header's auth request on the main screen. On success it hides the
 * login prompt and fetches the member's memberships with the OAuth2 token. It also asks UserModel
 * for the user's name through a UserNameListener. On failure it shows only the login prompt. From
 * the membership response the activity picks one member, and that member decides which of the
 * course, stage and fallback badges are visible and which activity dialog each one opens. The
 * constructor fixes the activity and the five header views, and UserNameListener reads the name
 * view and activity straight from them.
 */
package com.mivatra.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mivatra.main.model.membership.Member;
import com.mivatra.main.model.membership.Membership;
import com.mivatra.main.model.user.UserModel;
import com.mivatra.main.net.Http;
import com.mivatra.main.util.ImageLoader;
import com.mivatra.main.util.LongDefaultAdapter;
import com.mivatra.main.util.ApiEndpoints;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.api.rae.engine.model.TokenResult;
import jp.co.valvilio.sdtd.user.auth.AuthResponse;
import jp.co.valvilio.sdtd.user.util.LoginHelper;

import org.json.JSONArray;
import org.json.JSONObject;

class MembershipAuthCallback implements LoginHelper.AuthCallback<AuthResponse<TokenResult>> {
        /**
         * Owner of the dialogs, the member picking and the membership URL; every badge click ends
         * in one of its show methods.
         */
        final NewMainActivity activity;
        final TextView loginPrompt;
        final ImageView courseIcon;
        final ImageView stageIcon;
        final ImageView fallbackIcon;
        final TextView nameText;

        /**
         * Stage badge click: a member with no positive course ID, or with course ID 10080, gets
         * the stage dialog, and any other course gets the fan club dialog. The test matches the
         * one in bindMembership that hides the course badge.
         */
        private void onMembershipCourseClick(final Member _member, final View v) {
            if (_member.getCourseId() <= 0 || ((10080L) == _member.getCourseId())) {
                activity.showStageDialog(_member);
            } else {
                activity.showFanclubDialog(_member);
            }
        }

        private void openFanclubDialog(final Member _member, final View v) {
            activity.showFanclubDialog(_member);
        }

        private void openEgbDialogFromBadge(View v) {
            activity.showEgbDialog();
        }

        private void bindMembership(
                ImageView clubImage,
                ImageView stageImage,
                ImageView mobileMemberImage,
                JSONObject response
        ) {
            // optJSONArray gives null for a missing or non-array key, so such a response takes the
            // same path as an empty list and shows only the fallback badge.
            JSONArray members = response.optJSONArray("members");

            if (members == null || members.length() <= 0) {
                mobileMemberImage.setVisibility(View.VISIBLE);
                clubImage.setVisibility(View.GONE);
                stageImage.setVisibility(View.GONE);
            } else {
                // popup用データ
                Membership membership = new GsonBuilder().registerTypeAdapter(Long.class, new LongDefaultAdapter()).create().fromJson(response.toString(), Membership.class);

                // pickPrimaryMember reads element 0 of the parsed list, so it depends on the
                // non-empty check made above on the raw JSON array.
                final Member member = activity.pickPrimaryMember(membership);

                // TopFragment takes its membership from NewMainViewModel (onMembershipChanged), so
                // the header's member is not handed to it here.

                if (member != null) {
                    // Stage ID 10000 shows only the fallback badge, whatever the course is.
                    if (member.getStageId() == 10000L) {

                        clubImage.setVisibility(View.GONE);
                        stageImage.setVisibility(View.GONE);
                        mobileMemberImage.setVisibility(View.VISIBLE);

                    } else {

                        if (member.getCourseId() <= 0 || ((10080L) == member.getCourseId())) {
                            clubImage.setVisibility(View.GONE);
                        } else {
                            clubImage.setVisibility(View.VISIBLE);
                            // The course badge URL is built from the course ID as a decimal
                            // string.
                            ImageLoader.loadImage(clubImage, ApiEndpoints.getCourseBadgeUrl(String.valueOf(member.getCourseId())));
                        }

                        if (member.getStageId() <= 0) {
                            stageImage.setVisibility(View.GONE);
                        } else {
                            stageImage.setVisibility(View.VISIBLE);
                            // The stage badge URL takes no member data, so every member with a
                            // positive stage ID gets the same image.
                            ImageLoader.loadImage(stageImage, ApiEndpoints.getStageBadgeUrl());
                        }

                        // コースもステージもない場合のみ非会員バッジ
                        if (member.getCourseId() <= 0 && member.getStageId() <= 0) {
                            mobileMemberImage.setVisibility(View.VISIBLE);
                        } else {
                            mobileMemberImage.setVisibility(View.GONE);
                        }
                    }

                    // Listeners are attached only when a member was picked. With a null member the
                    // two badges keep whatever listener they had before.
                    clubImage.setOnClickListener(v -> openFanclubDialog(member, v));
                    stageImage.setOnClickListener(v -> onMembershipCourseClick(member, v));
                }
            }

            // Set on every path, including the no-members branch, so the fallback badge always
            // opens the non-member dialog.
            mobileMemberImage.setOnClickListener(v -> openEgbDialogFromBadge(v));
        }

        private void openEgbDialogFromError(View v) {
            activity.showEgbDialog();
        }

        /**
         * A failed membership request shows the error badge, which is the same view as the
         * fallback badge, and hides the other two. A click then opens the non-member dialog, as on
         * the success path.
         */
        private void showFetchError(ImageView membershipErrorImage, ImageView clusterImage, ImageView stageImage, VolleyError error) {
            membershipErrorImage.setVisibility(View.VISIBLE);
            clusterImage.setVisibility(View.GONE);
            stageImage.setVisibility(View.GONE);

            membershipErrorImage.setOnClickListener(v -> openEgbDialogFromError(v));
        }

        @Override
        public void onAuthSuccess(AuthResponse<TokenResult> data) {
            loginPrompt.setVisibility(View.GONE);

            String token = data.getToken();
            Map<String, String> param = new HashMap<>();
            // The token is sent as an Authorization header of the form "OAuth2 <token>".
            param.put("Authorization", "OAuth2 " + token);

            // The membership request and the user-data fetch below are not ordered. Badge binding
            // and name binding finish independently, in either order.
            Http.getInstance().getJson(
                    activity.buildMembershipUrl(),
                    param,
                    response -> bindMembership(courseIcon, stageIcon, fallbackIcon, response),
                    error -> showFetchError(fallbackIcon, courseIcon, stageIcon, error)
            );

            UserModel.getInstance().fetchData(activity, token, new UserNameListener(this));
        }

        @Override
        public void onAuthError(Exception authError) {
            // Every header element except the login prompt is hidden, including the name view that
            // UserNameListener would otherwise fill.
            loginPrompt.setVisibility(View.VISIBLE);
            courseIcon.setVisibility(View.GONE);
            stageIcon.setVisibility(View.GONE);
            fallbackIcon.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        }

        MembershipAuthCallback(NewMainActivity activity, TextView loginPrompt, ImageView courseIcon, ImageView stageIcon, ImageView fallbackIcon, TextView nameText) {
            this.activity = activity;
            this.loginPrompt = loginPrompt;
            this.courseIcon = courseIcon;
            this.stageIcon = stageIcon;
            this.fallbackIcon = fallbackIcon;
            this.nameText = nameText;
        }
    }

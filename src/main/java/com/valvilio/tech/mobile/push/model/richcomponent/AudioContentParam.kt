/*
 * A plain holder of nullable notification, icon and channel ids, a url, Banner and Extended parts,
 * and a string map.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

class AudioContentParam(val notificationId: Int?,
                        val iconId: Int?,
                        val channelId: String?,
                        val url: String?,
                        val banner: Banner?,
                        val extended: Extended?,
                        val messageData: Map<String, String>?)

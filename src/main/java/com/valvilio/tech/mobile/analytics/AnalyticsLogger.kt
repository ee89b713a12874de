/*
 * Names the "Analytics" tag for all logging done through this class.
 */
package com.valvilio.tech.mobile.analytics

import com.valvilio.tech.mobile.push.Logger2

internal class AnalyticsLogger : Logger2("Analytics")

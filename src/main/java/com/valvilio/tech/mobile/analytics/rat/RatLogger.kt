/*
 * Fixes the log tag for the analytics classes that create an instance.
 */
package com.valvilio.tech.mobile.analytics.rat

import com.valvilio.tech.mobile.push.Logger2

class RatLogger : Logger2("Analytics-RAT")

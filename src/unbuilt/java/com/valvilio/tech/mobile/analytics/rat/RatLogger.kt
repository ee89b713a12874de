package com.valvilio.tech.mobile.analytics.rat

import logging.Logger2

/**
 * Logger tagged "Analytics-RAT", shared by the classes in this package.
 */
class RatLogger : Logger2("Analytics-RAT")

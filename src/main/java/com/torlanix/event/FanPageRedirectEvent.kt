package com.torlanix.event

/** A fan-page link resolved to where it redirects ([redirectUrl]; the link itself when it does not). */
class FanPageRedirectEvent(val redirectUrl: String)

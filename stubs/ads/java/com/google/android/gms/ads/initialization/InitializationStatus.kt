// A stand-in for the Google Mobile Ads SDK's InitializationStatus, used by the start and tests.
package com.google.android.gms.ads.initialization

class InitializationStatus(val adapterStatusMap: Map<String, Any>)

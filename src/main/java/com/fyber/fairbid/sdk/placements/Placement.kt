/*
 * Turns the placement section of a JSON configuration into Placement objects, keyed by placement
 * id. Each placement holds its ad units, and each ad unit holds a waterfall of network models.
 * Frequency limits can sit at three levels: placement, ad unit and network entry. SDK-wide and
 * per-network configuration objects are attached as default value providers for ad unit settings
 * and network configurations. At runtime a Placement answers capping, fallback and ad-unit lookup
 * questions. It delegates these to its first ad unit or to its capping rules.
 */
package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.AdUnit
import com.fyber.fairbid.AdUnitJsonParser
import com.fyber.fairbid.AdUnitSettings
import com.fyber.fairbid.AutoRequest
import com.fyber.fairbid.CappingRule
import com.fyber.fairbid.FallbackModeParser
import com.fyber.fairbid.FrequencyLimit
import com.fyber.fairbid.ImpressionsStore
import com.fyber.fairbid.NetworkConfiguration
import com.fyber.fairbid.NetworkNames
import com.fyber.fairbid.NetworksConfig
import com.fyber.fairbid.SdkConfigs
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.display.NetworkModel

import org.json.JSONArray
import org.json.JSONException

/**
 * Immutable holder for one parsed placement. The order of adUnits matters, because the first entry
 * is treated as the default ad unit for fallback and banner refresh queries.
 */
class Placement(
    name: String,
    val id: Int,
    val adType: Constants.AdType,
    private val cappingRules: List<CappingRule>,
    val adUnits: List<AdUnit>,
    private val mediationFallback: Boolean,
    val isMrec: Boolean
) {
    /**
     * Strips leading and trailing characters whose code is at most a space, which includes control
     * characters. For example, "  Main\n" becomes "Main".
     */
    val name: String = name.trim { it <= ' ' }

    /**
     * Read from the first ad unit's settings with false as the fallback value, so only the default
     * ad unit decides this for the whole placement.
     */
    fun canFallbackToExchange(): Boolean {
        return getDefaultAdUnit().settings.get("exchange_fallback", false)
    }

    /**
     * Comes from the placement's "mediation_fallback" key, which the parser defaults to true when
     * absent.
     */
    fun canFallbackToMediation(): Boolean {
        return mediationFallback
    }

    /**
     * Linear scan that returns the first ad unit with a matching id, so with duplicate ids the
     * earlier one wins. With no match it returns AdUnit.EMPTY instead of null, so callers never
     * null-check.
     */
    fun getAdUnitWithId(adUnitId: Int): AdUnit {
        return adUnits.firstOrNull {
            it.id == adUnitId
        } ?: AdUnit.EMPTY
    }

    /**
     * Taken from the default ad unit, where the parser stores -1 when no refresh interval was
     * configured and otherwise a value of at least 5.
     */
    fun getBannerRefreshInterval(): Int {
        return getDefaultAdUnit().bannerRefreshInterval
    }

    /**
     * A placement without ad units, such as DUMMY_PLACEMENT, yields AdUnit.EMPTY here rather than
     * throwing.
     */
    fun getDefaultAdUnit(): AdUnit {
        return adUnits.firstOrNull() ?: AdUnit.EMPTY
    }

    /**
     * True as soon as any placement-level rule reports capped for this placement's id; with no
     * rules it is always false. Ad-unit and network limits are not consulted here.
     */
    fun isCapped(impressionsStore: ImpressionsStore): Boolean {
        return cappingRules.any { it.isCapped(id, impressionsStore) }
    }

    /**
     * Calls getBannerRefreshInterval, so the printed interval is that of the first ad unit, or of
     * AdUnit.EMPTY.
     */
    override fun toString(): String {
        return "Placement{" +
                "name='" + name + '\'' +
                ", id=" + id +
                ", adType=" + adType +
                ", cappingRules=" + cappingRules +
                ", adUnits=" + adUnits +
                ", mediationFallback=" + mediationFallback +
                ", bannerRefreshInterval=" + getBannerRefreshInterval() +
                '}'
    }

    companion object {
        /**
         * Key under which the placement array is expected in the enclosing configuration.
         */
        const val JSON_KEY = "placements"
        /**
         * Id used by DUMMY_PLACEMENT; parsed placements take whatever "id" the JSON holds, which
         * is 0 when the key is missing.
         */
        const val INVALID_ID = -1

        /**
         * Exposed as a static field for Java callers. It has an empty name, UNKNOWN type, no
         * capping rules and no ad units, so every ad unit query on it returns AdUnit.EMPTY.
         */
        @JvmField
        val DUMMY_PLACEMENT = Placement(
            "", INVALID_ID, Constants.AdType.UNKNOWN, emptyList(), emptyList(),
            mediationFallback = true, isMrec = false
        )

        /**
         * Walks the array once and builds each placement fully, including its ad units and
         * waterfalls, before storing it. Entries that are not JSON objects are skipped without
         * logging.
         */
        fun parsePlacements(
            placementsJson: JSONArray?,
            sdkConfigs: SdkConfigs,
            networksConfig: NetworksConfig
        ): Map<Int, Placement> {
            // Keyed by placement id: two entries with the same id leave only the later one in the
            // result.
            val placements = HashMap<Int, Placement>()
            // A null array gives an empty map, so callers never receive null.
            if (placementsJson == null) {
                return emptyMap()
            }

            (0 until placementsJson.length()).forEach { i ->
                val placementJson = placementsJson.optJSONObject(i)
                if (placementJson != null) {
                    // Missing scalar keys fall back to the org.json opt defaults: empty string, 0
                    // or false.
                    val name = placementJson.optString("name")
                    val id = placementJson.optInt("id")
                    val adType = Constants.AdType.fromPlacementType(placementJson.optString("type"))
                    val mrec = placementJson.optBoolean("mrec")

                    // Placement-level limits. One try wraps the whole loop, so a malformed entry
                    // stops parsing there. With three entries where the second lacks "seconds",
                    // only the first is kept and the third is dropped.
                    val cappingRules =
                        placementJson.optJSONArray("frequency_limits")?.let { jsonArray ->
                            mutableListOf<FrequencyLimit>().apply {
                                try {
                                    (0 until jsonArray.length()).forEach { j ->
                                        val frequency = jsonArray.getJSONObject(j)
                                        val maxAds = frequency.getInt("ads_quantity")
                                        val seconds = frequency.getInt("seconds")
                                        add(FrequencyLimit(maxAds, seconds, 0))
                                    }
                                } catch (e: JSONException) {
                                    Logger.error("Failed to parse frequency rule", e)
                                }
                            }
                        } ?: emptyList()

                    // A missing "ad_units" array yields a placement with no ad units, whose
                    // default ad unit is then AdUnit.EMPTY.
                    val adUnitsArray = placementJson.optJSONArray("ad_units")
                    val adUnits = adUnitsArray?.let {
                        // Picks the SDK-wide section that supplies default settings values.
                        // UNKNOWN placements borrow the interstitial section.
                        val defaultSdkConfig = when (adType) {
                            Constants.AdType.INTERSTITIAL -> sdkConfigs.interstitial()
                            Constants.AdType.REWARDED -> sdkConfigs.rewarded()
                            Constants.AdType.BANNER -> sdkConfigs.banner()
                            Constants.AdType.UNKNOWN -> sdkConfigs.interstitial()
                        }

                        mutableListOf<AdUnit>().apply {
                            (0 until adUnitsArray.length()).forEach { j ->
                                val adUnitJson = adUnitsArray.optJSONObject(j)
                                if (adUnitJson != null) {
                                    val name = adUnitJson.optString("name")
                                    val id = adUnitJson.optInt("id")

                                    val refresh = adUnitJson.optJSONObject("refresh")
                                    // The interval is clamped to at least 5. For example, 3
                                    // becomes 5 and 30 stays 30. A non-numeric value reads as 0
                                    // and so also becomes 5. Without a "refresh" object or its
                                    // "interval" key the value is -1.
                                    val interval = if (refresh != null && refresh.has("interval")) {
                                        val displayTime = refresh.optInt("interval")
                                        Math.max(displayTime, 5)
                                    } else {
                                        -1
                                    }

                                    // Raw values are copied as found, so a missing key is put as
                                    // the null returned by opt. The fallback modes, exchange
                                    // fallback and threshold go through their parsers before
                                    // storing.
                                    val settings = AdUnitSettings().apply {
                                        put("tta", adUnitJson.opt("tta"))
                                        put("fill_cooldown_time", adUnitJson.opt("fill_cooldown_time"))
                                        put("auction_request_timeout", adUnitJson.opt("auction_request_timeout"))
                                        put("exchange_load_timeout", adUnitJson.opt("exchange_load_timeout"))
                                        put("fallback_mode_on_request", FallbackModeParser.parseOnRequest(adUnitJson.optString("fallback_mode_on_request")))
                                        put("fallback_mode_on_show", FallbackModeParser.parseOnShow(adUnitJson.optString("fallback_mode_on_show")))
                                        put("exchange_fallback", AdUnitJsonParser.parseExchangeFallback(adUnitJson))
                                        put("fallback_threshold_on_request", AdUnitJsonParser.parseFallbackThreshold(adUnitJson))

                                        // Failure to attach the SDK defaults is only logged; the
                                        // ad unit is still built with the explicitly parsed
                                        // settings.
                                        try {
                                            setDefaultValueProvider(defaultSdkConfig)
                                        } catch (error: Throwable) {
                                            Logger.error("Default values for this adunit will not be provided by the global configurations object")
                                        }
                                    }

                                    // Ad-unit-level limits, parsed with the same
                                    // stop-at-first-error behavior as the placement-level ones.
                                    val frequencyLimits =
                                        adUnitJson.optJSONArray("frequency_limits")?.let { jsonArray ->
                                            mutableListOf<FrequencyLimit>().apply {
                                                try {
                                                    (0 until jsonArray.length()).forEach { index ->
                                                        val frequency = jsonArray.getJSONObject(index)
                                                        val maxAds = frequency.getInt("ads_quantity")
                                                        val seconds = frequency.getInt("seconds")
                                                        add(FrequencyLimit(maxAds, seconds, 1))
                                                    }
                                                } catch (e: JSONException) {
                                                    Logger.error("Failed to parse frequency rule", e)
                                                }
                                            }
                                        } ?: emptyList()

                                    // Each waterfall keeps its own counter, so numbering restarts
                                    // for every ad unit.
                                    val waterfall = adUnitJson.optJSONArray("waterfall")?.let { waterfallJson ->
                                        var bidderIndex = 0
                                        mutableListOf<NetworkModel>().apply {
                                            (0 until waterfallJson.length()).forEach { index ->
                                                val networkModelJson = waterfallJson.optJSONObject(index)
                                                if (networkModelJson != null) {
                                                    val networkName = networkModelJson.optString("network")
                                                    val networkInstanceId = networkModelJson.optInt("id")
                                                    val placementId = networkModelJson.optString("placement_id")
                                                    val isProgrammatic = networkModelJson.optBoolean("programmatic")
                                                    // cpm and pricing_value default to 0.0 when missing
                                                    // or non-numeric.
                                                    val configCPM = networkModelJson.optDouble("cpm", 0.0)
                                                    val pricingValue = networkModelJson.optDouble("pricing_value", 0.0)

                                                    // Limits for a single network entry, parsed with the
                                                    // same stop-at-first-error behavior as the placement
                                                    // and ad unit levels.
                                                    val networkFrequencyLimits = networkModelJson.optJSONArray("frequency_limits") ?.let { jsonArray ->
                                                            mutableListOf<FrequencyLimit>()
                                                                .apply {
                                                                    try {
                                                                        (0 until jsonArray.length()).forEach { y ->
                                                                            val frequency = jsonArray.getJSONObject(y)
                                                                            val maxAds = frequency.getInt("ads_quantity")
                                                                            val seconds = frequency.getInt("seconds")
                                                                            add(
                                                                                FrequencyLimit(
                                                                                    maxAds, seconds,
                                                                                    2
                                                                                )
                                                                            )
                                                                        }
                                                                    } catch (e: JSONException) {
                                                                        Logger.error("Failed to parse frequency rule", e)
                                                                    }
                                                                }
                                                    } ?: emptyList()

                                                    // Reads "instance_data" for the predicted eCPM and
                                                    // override. Both are 0.0 when the object or key is
                                                    // absent. These two values reach the model only in
                                                    // the last branch below.
                                                    val (ecpm, bestEcpm) = networkModelJson.optJSONObject("instance_data") ?.let {
                                                            Pair(
                                                                it.optDouble("predicted_ecpm", 0.0),
                                                                it.optDouble("ecpm_override", 0.0)
                                                            )
                                                        } ?: Pair(0.0, 0.0)

                                                    // The same "instance_data" object is also copied
                                                    // whole into a key-to-raw-value map, so the two eCPM
                                                    // fields appear here too.
                                                    val bidderConfiguration = networkModelJson.optJSONObject("instance_data")
                                                        ?.let { bidderConfigurationJson ->
                                                            bidderConfigurationJson.keys()
                                                                .asSequence()
                                                                .associateWith { bidderConfigurationJson.opt(it) }
                                                        } ?: emptyMap()

                                                    // Looks up per-network config by name, falling back
                                                    // to the shared default, then by the ad type's enum
                                                    // name within it. If any step throws, the failure is
                                                    // logged and parsedConfig keeps no default provider.
                                                    var logicalConfig = NetworkConfiguration.DEFAULT
                                                    val parsedConfig = NetworkConfiguration.parse(networkModelJson)
                                                    try {
                                                        val localConfig = networksConfig.get(networkName, networksConfig.defaultNetworkConfig)
                                                        logicalConfig = localConfig.get(adType.name, localConfig.defaultConfig)
                                                        parsedConfig.setDefaultValueProvider(logicalConfig)
                                                    } catch (throwable: Throwable) {
                                                        Logger.format(
                                                            "Default values for this network model" +
                                                                    " - %s instance %s -  will not be provided by the ad unit configurations object",
                                                            networkName,
                                                            placementId
                                                        )
                                                    }

                                                    // Programmatic entries and entries whose network
                                                    // name is in NetworkNames.names get zero for cpm,
                                                    // eCPM and best eCPM and index 0. Only the remaining
                                                    // entries carry configCPM, the instance_data eCPMs
                                                    // and a running index.
                                                    val networkModel = if (isProgrammatic) {
                                                        NetworkModel(
                                                            networkName,
                                                            networkInstanceId,
                                                            adType,
                                                            2,
                                                            id,
                                                            placementId,
                                                            networkFrequencyLimits,
                                                            bidderConfiguration,
                                                            0.0,
                                                            pricingValue,
                                                            0.0,
                                                            0.0,
                                                            parsedConfig,
                                                            0
                                                        )
                                                    } else if (NetworkNames.names.contains(networkName)) {
                                                        NetworkModel(
                                                            networkName,
                                                            networkInstanceId,
                                                            adType,
                                                            4,
                                                            id,
                                                            placementId,
                                                            networkFrequencyLimits,
                                                            bidderConfiguration,
                                                            0.0,
                                                            pricingValue,
                                                            0.0,
                                                            0.0,
                                                            parsedConfig,
                                                            0
                                                        )
                                                    } else {
                                                        // The prefix increment numbers these entries from 1
                                                        // in waterfall order and skips the other kinds. For
                                                        // [programmatic A, B, C], with B and C in neither of
                                                        // the earlier cases, B gets 1 and C gets 2.
                                                        NetworkModel(
                                                            networkName,
                                                            networkInstanceId,
                                                            adType,
                                                            1,
                                                            id,
                                                            placementId,
                                                            networkFrequencyLimits,
                                                            bidderConfiguration,
                                                            configCPM,
                                                            pricingValue,
                                                            ecpm,
                                                            bestEcpm,
                                                            parsedConfig,
                                                            ++bidderIndex
                                                        )
                                                    }

                                                    // Models are appended in JSON order, so the list
                                                    // keeps the waterfall order given by the
                                                    // configuration.
                                                    add(networkModel)
                                                }
                                            }
                                        }
                                    } ?: emptyList()

                                    // optString returns an empty string, not null, when the key is
                                    // missing.
                                    val exchangeUrl = adUnitJson.optString("exchange_url")
                                    // Three states: the key is absent gives UNDEFINED, true gives
                                    // TRUE, and anything else present, including a non-boolean
                                    // value, gives FALSE.
                                    val autoRequest = if(adUnitJson.has("auto_request")) {
                                        if (adUnitJson.optBoolean("auto_request", false)) {
                                            AutoRequest.TRUE
                                        } else {
                                            AutoRequest.FALSE
                                        }
                                    } else {
                                        AutoRequest.UNDEFINED
                                    }

                                    val fastFirstRequest = adUnitJson.optBoolean("fast_first_request", false)

                                    // An empty or missing "fallback_url" becomes null, so the
                                    // AdUnit receives either a non-empty string or null.
                                    val fallbackUrl = adUnitJson.optString("fallback_url").let {
                                        if (it.isNotEmpty()) it else null
                                    }

                                    // The argument order must match the AdUnit constructor. The
                                    // placement-level name and id are shadowed inside this loop,
                                    // so these are the ad unit's own values.
                                    add(
                                        AdUnit(
                                            name, id, frequencyLimits, waterfall, exchangeUrl,
                                            settings, autoRequest, interval, fastFirstRequest, fallbackUrl
                                        )
                                    )
                                }
                            }
                        }
                    } ?: emptyList()

                    // Defaults to true, so placements that do not mention the key allow mediation
                    // fallback.
                    val mediationFallback = placementJson.optBoolean("mediation_fallback", true)
                    // Placement-level capping rules, ad units and flags are bound here; a repeated
                    // id overwrites the earlier placement.
                    placements[id] = Placement(name, id, adType, cappingRules, adUnits, mediationFallback, mrec)
                }
            }

            // Returns the mutable HashMap through the read-only Map type.
            return placements
        }
    }
}

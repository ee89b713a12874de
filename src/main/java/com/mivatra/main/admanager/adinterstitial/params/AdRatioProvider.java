/*
 * Picks an ad type at random, in proportion to weights loaded from the remote table.
 * loadAdProvideParameterWithUriString starts the fetch and creates the Random. The map is stored
 * only when the fetch callback runs, so getRequestAdType returns AdType_ERROR until then.
 */
package com.mivatra.main.admanager.adinterstitial.params;

import android.content.Context;

import com.mivatra.main.admanager.adinterstitial.adtype.AdType;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AdRatioProvider {

    private Map<String, Integer> provideParams;
    private Random random;

    public void loadAdProvideParameterWithUriString(Context context, String url) {

        AdInterstitialParamLoader paramLoader = new AdInterstitialParamLoader();
        paramLoader.fetchAdInterstitialParams(context, new AdInterstitialParamLoader.InterstitialParamLoadListener() {
            @Override
            public void onFinishedLoadParam(Map<String, Integer> params, boolean isError) {
                // An error result stores an empty map, which gives a sum of 0 and therefore
                // AdType_ERROR.
                provideParams = params;
            }
        });

        random = new Random();
    }

    /**
     * Example: with {a=3, b=1}, sum is 4 and r falls in 0..3. If a is visited first, r 0..2 picks
     * a and r 3 picks b, so a wins 3 times in 4. The map's iteration order shifts which r values
     * pick which key, but not the odds.
     */
    public AdType getRequestAdType() {
        if(provideParams == null) {
            return AdType.AdType_ERROR;
        }

        Set<Map.Entry<String, Integer>> entrySet = provideParams.entrySet();
        int sum = 0;
        for (Iterator<Map.Entry<String, Integer>> it = entrySet.iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it.next();
            sum += entry.getValue();
        }
        // 重みが無い場合は抽選できない
        if (sum <= 0) {
            return AdType.AdType_ERROR;
        }
        // nextInt needs a positive bound, which the check above guarantees.
        int r = random.nextInt(sum);
        int tmpWeight = 0;
        for (Iterator<Map.Entry<String, Integer>> it = entrySet.iterator(); it
                .hasNext(); ) {
            Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it.next();
            tmpWeight += entry.getValue();
            if (r < tmpWeight) {
                return AdType.getAdTypeFromString(entry.getKey());
            }
        }
        // Reached only when negative weights keep the running total from passing r.
        return AdType.AdType_ERROR;
    }
}

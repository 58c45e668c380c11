/*
 * Holds ad timing settings, a delay value with a delay type, plus a map from byte keys to integer
 * values. toString renders the two numbers directly and passes the map through Gson.
 */
package network.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

//Model holding the ads config data
public class ModelAdsConfig {
    private int firstDelay;
    private int firstDelayType;
    private Map<Byte, Integer> adsPositionConfig;

    /**
     * The no-argument constructor starts with firstDelay 30 and firstDelayType 2. It leaves
     * adsPositionConfig null until the setter or the full constructor supplies a map.
     */
    public ModelAdsConfig() {
        this.firstDelay = 30;
        this.firstDelayType = 2;
    }

    public ModelAdsConfig(int firstDelay, int firstDelayType, Map<Byte, Integer> adsPositionConfig) {
        this.firstDelay = firstDelay;
        this.firstDelayType = firstDelayType;
        this.adsPositionConfig = adsPositionConfig;
    }

    public Map<Byte, Integer> getAdsPositionConfig() {
        return adsPositionConfig;
    }

    public void setAdsPositionConfig(Map<Byte, Integer> adsPositionConfig) {
        this.adsPositionConfig = adsPositionConfig;
    }

    public int getFirstDelayType() {
        return firstDelayType;
    }

    public void setFirstDelayType(int firstDelayType) {
        this.firstDelayType = firstDelayType;
    }

    public int getFirstDelay() {
        return firstDelay;
    }

    public void setFirstDelay(int firstDelay) {
        this.firstDelay = firstDelay;
    }

    @Override
    public String toString() {
        // The TypeToken captures the generic Map<Byte, Integer> type so Gson serializes the map
        // using its declared key and value types. The outer fields are written as name:value
        // without quotes, while the map part is Gson's JSON text.
        Type type = new TypeToken<Map<Byte, Integer>>() {
        }.getType();
        return "{" +
                "firstDelay:" + firstDelay +
                ", firstDelayType:" + firstDelayType +
                ", adsPositionConfig:" + new Gson().toJson(adsPositionConfig, type) +
                '}';
    }
}

package network.model;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ModelAdsConfigTest {

    @Test
    public void writesThePositionMapAsJson() {
        Map<Byte, Integer> positions = new HashMap<>();
        positions.put((byte) 3, 2);
        assertEquals("{firstDelay:30, firstDelayType:2, adsPositionConfig:{\"3\":2}}",
                new ModelAdsConfig(30, 2, positions).toString());
    }
}

// Stands in for the notification SDK's small map (obfuscated b.e.a_2, an ArrayMap in its role).
package b.e;

import java.util.HashMap;

public class a_2<K, V> extends HashMap<K, V> {
}

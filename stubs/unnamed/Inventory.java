// Stand-in for the in-app billing sample's Inventory: it holds no purchase.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>();
    }
}

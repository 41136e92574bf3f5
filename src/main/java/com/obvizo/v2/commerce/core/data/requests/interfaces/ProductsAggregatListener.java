/*
 * Callback with one method for a retrieved ProductsAggregatedContainer and one for when items were
 * not retrieved.
 */
package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;

public interface ProductsAggregatListener {
	void itemsRetrieved(CatalogAPIManager.ProductsAggregatedContainer container);
	void itemsNotRetrieved();
}

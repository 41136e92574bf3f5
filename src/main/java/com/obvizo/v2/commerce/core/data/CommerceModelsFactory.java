/*
 * Turns org.json data into commerce model objects by choosing a constructor from the requested
 * class. The single-object method maps a known model class to its JSON constructor, and the list
 * method calls it for each array element. Unsupported classes are logged and give null, which the
 * list method drops. Nothing is cached or shared between calls.
 */
package com.obvizo.v2.commerce.core.data;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheCorrespondency;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceVariantsStoreCache;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBAddress;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBGeoPoint;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPriceFormat;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBProductOption;
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.users.data.GBCustomerSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommerceModelsFactory {

	private static final String TAG = CommerceModelsFactory.class.getSimpleName();
	
	/**
	 * The unchecked cast is needed because the branches build concrete models into a variable of
	 * the base type.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbsCommerceBaseModel> T jsonToObject(JSONObject json, Class<T> classType)
	{
		T result = null;

		AbsCommerceBaseModel model = null;
		// Classes are compared by exact name, so only the listed types are supported. For example,
		// GBProduct.class builds new GBProduct(json), while a subclass of GBProduct reaches the
		// else branch and gets null. To support a new model type, add a branch here.
		if (classType.getName().equals(GBAddress.class.getName()))
		{
			model = new GBAddress(json);
		}
		else if(classType.getName().equals(GBCommerceBaseInfos.class.getName())) {
			model = new GBCommerceBaseInfos(json);
		}
		else if(classType.getName().equals(GBMedia.class.getName())) {
			model = new GBMedia(json);
		}
		else if(classType.getName().equals(GBPriceFormat.class.getName())) {
			model = new GBPriceFormat(json);
		}
		else if(classType.getName().equals(GBProduct.class.getName())) {
			model = new GBProduct(json);
		}
		else if(classType.getName().equals(GBVariant.class.getName())) {
			model = new GBVariant(json);
		}
		else if(classType.getName().equals(GBProductOption.class.getName())) {
			model = new GBProductOption(json);
		}
		else if(classType.getName().equals(GBVariantSimilar.class.getName())) {
			model = new GBVariantSimilar(json);
		}
		else if(classType.getName().equals(GBBag.class.getName())) {
			model = new GBBag(json);
		}
		else if(classType.getName().equals(GBBagVariant.class.getName())) {
			model = new GBBagVariant(json);
		}
		else if(classType.getName().equals(GBOrder.class.getName())) {
			model = new GBOrder(json);
		}
		else if(classType.getName().equals(GBPaymentResponse.class.getName())) {
			model = new GBPaymentResponse(json);
		}
		else if(classType.getName().equals(CommerceVariantsStoreCache.class.getName())) {
			model = new CommerceVariantsStoreCache(json);
		}
		else if(classType.getName().equals(CommerceCatalogCacheCorrespondency.class.getName())) {
            model = new CommerceCatalogCacheCorrespondency(json);
        }
		else if(classType.getName().equals(GBGeoPoint.class.getName())) {
			model = new GBGeoPoint(json);
		}
		else if(classType.getName().equals(GBCustomerSource.class.getName())) {
			model = new GBCustomerSource(json);
		}
		else if(classType.getName().equals(GBStripePaymentIntent.class.getName())) {
			model = new GBStripePaymentIntent(json);
		}


		else
		{
			// An unsupported class gives null and an error log rather than an exception, so
			// callers must check for null.
			GBLog.e(TAG, "The classType " + classType.getName() + " can't be created because miss its declaration.");
			return null;
		}

		// The matched branch built an instance of exactly the requested class, so this cast
		// matches the model.
		result = (T) classType.cast(model);

		return (T) result;
	}
	
	/**
	 * The result is always a non-null list. A null array gives an empty list.
	 */
	public static <T extends AbsCommerceBaseModel> List<T> jsonToListObject(JSONArray array, Class<T> classType)
	{
		List<T> result = new ArrayList<T>();

		if (array != null)
		{
			for (int i=0; i<array.length(); i++)
			{
				// optJSONObject returns null for an element that is not a JSON object, and that
				// null is passed on to the model constructor unchanged.
				T model = jsonToObject(array.optJSONObject(i), classType);

				// Only null results are skipped. With an unsupported class every element is
				// dropped and one error is logged per element, so the returned list is empty.
				if (model != null)
					result.add(classType.cast(model));
			}
		}

		return result;
	}
}

/*
 * Holds the outcome of one commerce API call: a success flag, the raw JSON, the parsed model or
 * model list, a next-page URL and backend error details. A caller creates an instance, often a
 * subclass, passes an HTTP result to handleAPIResponse and reads the fields of the returned
 * instance. Parsing goes through readJSONData, which subclasses override to read extra keys. Each
 * JSON stored through setJsonResponse also rebuilds errorResponse from that JSON. Exceptions are
 * caught and logged, so callers receive isSuccess false instead of an exception.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.commerce.core.data.CommerceModelsFactory;
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommerceAPIResponse<T extends AbsCommerceBaseModel> {

    private static final String TAG = CommerceAPIResponse.class.getSimpleName();
    /**
     * Public as well as exposed through accessors; the cache subclass sets it to true at
     * construction.
     */
    public boolean isCache = false;
    private boolean isSuccess = false;
    //Json reçu de la requête pour pouvoir le parser par la suite
    private JSONObject jsonResponse;
    //Objet GBModel parsé dans la variable
    private T dataResponse = null;
    //Une liste d'objet GBModel parsé dans la variable
    private List<T> listDataResponse;
    //Message d'erreur reçu du BO
    private ErrorAPIResponse errorResponse;
    //URL NextPage si disponible
    private String nextPage;

    public T getDataResponse() {
        return dataResponse;
    }

    public void setDataResponse(T dataResponse) {
        this.dataResponse = dataResponse;
    }

    /**
     * Created on first access, so callers get an empty list, never null, when no array was parsed.
     */
    public  List<T> getListDataResponse() {
        if (listDataResponse == null) {
            listDataResponse = new ArrayList<>();
        }
        return listDataResponse;
    }

    public void setListDataResponse(List<T> listDataResponse) {
        this.listDataResponse = listDataResponse;
    }

    /**
     * @return true si pas d'erreur
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setDefaultErrorResponse() {
        setErrorResponse(new ErrorAPIResponse());
    }

    public CommerceAPIResponse<T> setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public void setErrorResponse(ErrorAPIResponse errorApiResponse) {
        errorResponse = errorApiResponse;
    }

    public ErrorAPIResponse getErrorResponse() {
        return errorResponse;
    }

    public boolean hasErrorData() {
        // Only a positive errorCode counts as error data; an ErrorAPIResponse with a code of zero
        // or below does not.
        return errorResponse != null && errorResponse.errorCode > 0;
    }

    //Met aussi à jour errorResponse à partir du JSON
    public void setJsonResponse(JSONObject jsonObject) {
        jsonResponse = jsonObject;
        setErrorResponse(new ErrorAPIResponse(jsonResponse));
    }

    public JSONObject getJsonResponse() {
        return jsonResponse;
    }


    /**
     * Reads the whole body as text before checking the status, because both branches need it. On
     * 2XX the body is parsed into this response. Otherwise it is stored as error JSON, and if it
     * is not valid JSON a default ErrorAPIResponse is set. Returns this, so the call can be
     * chained.
     */
    public CommerceAPIResponse<T> handleAPIResponse(HttpResult response, Class modelClass, boolean isArray) {
        try {
            String stringResult = Utils.getTextFromStream(response.getDownloadStream());

            if (response.is2XX()) {

                try {

                    try{
                        JSONObject jsonObject = new JSONObject(stringResult);
                        GBLog.d(TAG, jsonObject.toString());
                        readJSONData(jsonObject,isArray, modelClass);
                        // Success is set only after readJSONData returns, so a failure partway
                        // leaves isSuccess false even though some fields may already be filled.
                        setSuccess(true);
                    }catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                        setSuccess(false);
                    }

                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    setSuccess(false);
                }

            } else {
                try{
                    JSONObject jsonError = new JSONObject(stringResult);
                    GBLog.d(TAG, jsonError.toString());
                    setSuccess(false);
                    setJsonResponse(jsonError);
                }catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    setDefaultErrorResponse();
                    setSuccess(false);
                }
            }

        } catch (Exception e) {

            GBLog.e(TAG, "Error while doInternCreate ", e);

            setSuccess(false);

        }
        return this;
    }

    /**
     * Same flow for authenticated results, but the body comes from getJsonBody. An error body that
     * cannot be parsed leaves errorResponse unchanged instead of setting a default.
     */
    public CommerceAPIResponse<T> handleAPIResponse(HttpResultAuth response, Class modelClass, boolean isArray) {
        try {
            String stringResult = response.getJsonBody().toString();
            if (response.is2XX()) {

                try {

                    try{
                        JSONObject jsonObject = new JSONObject(stringResult);
                        GBLog.d(TAG, jsonObject.toString());
                        readJSONData(jsonObject,isArray, modelClass);
                        setSuccess(true);
                    }catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                        setSuccess(false);
                    }

                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    setSuccess(false);
                }

            } else {
                try{
                    JSONObject jsonError = new JSONObject(stringResult);
                    GBLog.d(TAG, jsonError.toString());
                    setSuccess(false);
                    setJsonResponse(jsonError);
                }catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    setSuccess(false);
                }
            }

        } catch (Exception e) {

            GBLog.e(TAG, "Error while doInternCreate ", e);

            setSuccess(false);

        }
        return this;
    }

    /**
     * Stores the JSON first, which also rebuilds errorResponse. For arrays, models come from
     * "results", and nextPage is null when "next" is missing or JSON null, otherwise its string.
     * For a single item, the whole object becomes one modelClass instance, cast unchecked to T.
     */
    protected void readJSONData(JSONObject jsonObject, boolean isArray, Class modelClass) {
        setJsonResponse(jsonObject);
        if (isArray) {
            setListDataResponse(CommerceModelsFactory.jsonToListObject(jsonObject.optJSONArray("results"), modelClass));
            setNextPage(jsonObject.isNull("next") ? null : jsonObject.optString("next",null));
        } else {
            setDataResponse((T) CommerceModelsFactory.jsonToObject(jsonObject, modelClass));
        }
    }


    /**
     * The static overloads delegate to the given instance, so a subclass passed in applies its own
     * readJSONData and the caller gets that same object back.
     */
    public static CommerceAPIResponse handleAPIResponse(HttpResult response, Class modelClass, boolean isList, CommerceAPIResponse responseApi) {
        return responseApi.handleAPIResponse(response,modelClass, isList);
    }

    public static CommerceAPIResponse handleAPIResponse(HttpResultAuth response, Class modelClass, boolean isList, CommerceAPIResponse responseApi) {
        return responseApi.handleAPIResponse(response,modelClass, isList);
    }







}

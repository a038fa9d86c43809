/*
 * Builds JSON payment requests, posts them to the QuasaVia API and turns each reply into a
 * BaseResponse subclass. authorize hands sendRequest the card auth path and CardsAuthResponse.
 * post3ds repeats the same steps for the 3-D Secure confirmation: network check, serialize, POST,
 * parse. Failures come back as a BaseResponse with success false instead of a thrown exception.
 * These failures include no network, an I/O error and unparseable JSON.
 */
package ru.quasavia.sdk.business.connector.billing;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import ru.quasavia.sdk.business.connector.PaymentHttpClient;
import ru.quasavia.sdk.business.domain.model.BaseResponse;
import ru.quasavia.sdk.business.domain.model.billing.CardsAuthConfirmResponse;
import ru.quasavia.sdk.business.domain.model.billing.CardsAuthResponse;
import ru.quasavia.sdk.business.domain.model.billing.PaymentRequest;
import ru.quasavia.sdk.business.domain.model.billing.Post3dsRequest;
import ru.quasavia.sdk.business.processor.NetworkChecker;
import ru.quasavia.sdk.utils.Logger;

/**
 * Методы объекта класса BillingConnector являются посредниками при взаимодействии бизнес логики и
 * слоя взаимодействия с API QuasaVia
 */
public class BillingConnector {

    /**
     * The base URL ends with a slash, so paths given to sendRequest and post3ds start without one.
     * A value set in the system property replaces the default host, and the slash is still
     * appended.
     */
    private static final String HOST = System.getProperty("dalvoto.quasavia.url", "https://api.quasavia.ru") + "/";

    /**
     * If the network check fails, its failure response is returned unchanged and nothing is sent.
     * The HTTP status is never inspected: whatever body arrives is parsed as responseClass. Any
     * exception along the way becomes a failure whose message starts with "Error ".
     */
    private BaseResponse sendRequest(Context context, String publicId, String accountId, String invoiceId, String cardCryptogram, String name, double amount, String currency, String description, String path, Class<? extends BaseResponse> responseClass) {
        BaseResponse response = NetworkChecker.isNetworkAvailable(context);

        if (response.success) {
            try {
                PaymentRequest request = new PaymentRequest();
                request.accountId = accountId;
                request.amount = amount;
                request.description = description;
                request.currency = currency;
                request.invoiceId = invoiceId;
                request.name = name;
                request.cardCryptogramPacket = cardCryptogram;
                request.publicId = publicId;

                ObjectMapper mapper = new ObjectMapper();
                // Lets replies carry fields the response classes do not declare without failing
                // readValue below.
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                // PaymentRequest is annotated NON_NULL, so null string fields are left out of the
                // JSON. The primitive amount is always written, as 0.0 when not set.
                String jsonRequest = mapper.writeValueAsString(request);
                Logger.log("Request: " + "https://api.quasavia.ru/" + path + " : " + jsonRequest);

                HttpPost httpPost = new HttpPost(HOST + path);
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setHeader("Accept-Charset", "UTF-8");
                StringEntity entity = new StringEntity(jsonRequest, "UTF-8");
                httpPost.setEntity(entity);

                HttpClient httpClient = PaymentHttpClient.getInstance(publicId).httpClient;
                HttpResponse httpResponse = httpClient.execute(httpPost);
                String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                Logger.log("Response: " + json);

                response = mapper.readValue(json, responseClass);
            } catch (Exception ex) {
                Logger.log(ex);
                response = new BaseResponse(false, "Error " + ex);
            }
        }

        return response;
    }

    /**
     * Confirms a transaction by sending its numeric id with the PaRes, and parses the reply as
     * CardsAuthConfirmResponse. Network and error handling match sendRequest.
     */
    public BaseResponse post3ds(Context context, String publicId, String transactionId, String paRes) {
        BaseResponse response = NetworkChecker.isNetworkAvailable(context);

        if (response.success) {
            try {
                Post3dsRequest request = new Post3dsRequest();

                // The id arrives as text but the request field is an int. "12345" becomes 12345.
                // Null, empty, non-numeric or out-of-int-range text returns an authorization
                // failure before any network call.
                try {
                    request.transactionId = Integer.valueOf(transactionId);
                } catch (Exception e) {
                    return new BaseResponse(false, "Авторизация не пройдена");
                }

                request.paRes = paRes;

                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                String jsonRequest = mapper.writeValueAsString(request);
                Logger.log("Request: " + "https://api.quasavia.ru/payments/mobile/cards/post3ds" + " : " + jsonRequest);

                HttpPost httpPost = new HttpPost(HOST + "payments/mobile/cards/post3ds");
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setHeader("Accept-Charset", "UTF-8");
                StringEntity entity = new StringEntity(jsonRequest, "UTF-8");
                httpPost.setEntity(entity);

                HttpClient httpClient = PaymentHttpClient.getInstance(publicId).httpClient;
                HttpResponse httpResponse = httpClient.execute(httpPost);
                String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                Logger.log("Response: " + json);

                response = mapper.readValue(json, CardsAuthConfirmResponse.class);
            } catch (Exception ex) {
                Logger.log(ex);
                response = new BaseResponse(false, "Error " + ex);
            }
        }

        return response;
    }

    /**
     * Метод отправляет запрос в QuasaVia на транзакцию с использованием криптограммы и
     * возвращает ответ в виде наследника BaseResponse
     */
    public BaseResponse authorize(Context context, String publicId, String accountId, String invoiceId, String cardCryptogram, String name, double amount, String currency, String description) throws ru.quasavia.sdk.business.connector.ConnectorException {
        // The reply is parsed as CardsAuthResponse so ChargeTask can look for 3-D Secure data in
        // it.
        return sendRequest(context, publicId, accountId, invoiceId, cardCryptogram, name, amount, currency, description, "payments/mobile/cards/auth", CardsAuthResponse.class);
    }

}

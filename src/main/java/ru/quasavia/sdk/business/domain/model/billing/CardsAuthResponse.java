package ru.quasavia.sdk.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import ru.quasavia.sdk.business.domain.model.BaseResponse;

/**
 * Ответ на авторизацию по криптограмме; при 3-D Secure в Model есть PaReq и AcsUrl
 */
@JsonIgnoreProperties(ignoreUnknown = true) //игнорировать поля, которых нет в классе
public class CardsAuthResponse extends BaseResponse {

    /**
     * Null when the answer has no "Model".
     */
    @JsonProperty("Model")
    public Auth auth;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Auth extends CardTransaction {

        /**
         * PaReq and AcsUrl are set only when the card needs 3-D Secure, and null otherwise.
         */
        @JsonProperty("PaReq")
        public String paReq;

        @JsonProperty("AcsUrl")
        public String acsUrl;
    }
}

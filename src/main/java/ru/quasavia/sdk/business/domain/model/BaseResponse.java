package ru.quasavia.sdk.business.domain.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Общий результат вызова API: признак успеха и сообщение
 */
@JsonIgnoreProperties(ignoreUnknown = true) //игнорировать поля, которых нет в классе
public class BaseResponse {

    /**
     * Public fields are bound by Jackson; unknown fields are ignored.
     */
    @JsonProperty("Success")
    public boolean success;

    @JsonProperty("Message")
    public String message;

    /**
     * Jackson needs this no-argument constructor to create the object.
     */
    public BaseResponse() {
    }

    public BaseResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}

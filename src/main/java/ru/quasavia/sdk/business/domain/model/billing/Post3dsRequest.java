package ru.quasavia.sdk.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.quasavia.sdk.business.domain.model.BaseRequest;

/**
 * Body of the post3ds call. TransactionId is a primitive int, so it is always written; only a null
 * paRes is left out.
 */
@JsonIgnoreProperties(ignoreUnknown = true) //игнорировать поля, которых нет в классе
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL) //исключить из списка свойств класса, свойства с нулевыми значениями
public class Post3dsRequest extends BaseRequest {

    /*
    TransactionId     - Идентификатор транзакции в платежной системе
    */
    @JsonProperty("TransactionId")
    public int transactionId;
    /*
    PaRes     - Данные формы
    */
    @JsonProperty("PaRes")
    public String paRes;
}

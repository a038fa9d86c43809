package ru.quasavia.sdk.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.quasavia.sdk.business.domain.model.BaseRequest;

/**
 * PaymentRequest used to send request to QuasaVia api
 */

@JsonIgnoreProperties(ignoreUnknown = true) //игнорировать поля, которых нет в классе
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL) //исключить из списка свойств класса, свойства с нулевыми значениями
public class PaymentRequest extends BaseRequest {

    /*
    PublicId - публичный идентификатор
    */

    @JsonProperty("PublicId")
    public String publicId;

    /**
     * Card cryptogram as given to ChargeTask, sent unchanged. Like every String field here it is
     * dropped from the JSON when null. Amount, a primitive double, is always written, as 0.0 when
     * unset.
     */
    @JsonProperty("CardCryptogramPacket")
    public String cardCryptogramPacket;

    /*
    Name - имя держателя карты
    */
    @JsonProperty("Name")
    public String name;

    /*
    AccountId - идентификатор плательщика
    */
    @JsonProperty("AccountId")
    public String accountId;

    /*
    InvoiceId - номер счета или заказа
    */
    @JsonProperty("InvoiceId")
    public String invoiceId;

    /*
    Description - описание платежа
    */
    @JsonProperty("Description")
    public String description;

    /*
    Currency - валюта
    */
    @JsonProperty("Currency")
    public String currency;

    /*
    Amount - сумма транзакции
    */
    @JsonProperty("Amount")
    public double amount;

}

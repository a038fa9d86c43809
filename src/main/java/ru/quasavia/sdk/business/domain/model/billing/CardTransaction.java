package ru.quasavia.sdk.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * transactionId is a primitive int. It reads as 0 when the reply has no TransactionId, and
 * NON_NULL never leaves it out on write.
 */
@JsonIgnoreProperties(ignoreUnknown = true) //игнорировать поля, которых нет в классе
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL) //исключить из списка свойств класса, свойства с нулевыми значениями
public class CardTransaction {

    /*
    TransactionId     - Идентификатор транзакции в платежной системе
    */
    @JsonProperty("TransactionId")
    public int transactionId;

    /*
    CardHolderMessage - Сообщение от эмитента пользователю. Служит для отображения пользователю.
    */
    @JsonProperty("CardHolderMessage")
    public String cardHolderMessage;


    /**
     * The text form shows only cardHolderMessage.
     */
    @Override
    public String toString() {
        return "CardTransaction{" +
                ",cardHolderMessage='" + cardHolderMessage + '}';
    }
}

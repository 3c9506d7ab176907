/*
 * JPA entity mapping an order to four columns, with plain getters and setters and no validation or
 * change listeners.
 */
package bpmexample;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import java.math.BigDecimal;
import java.util.UUID;

/** The example host's own entity: an order with a number, an amount and a customer name. */
@Entity(name = "example_Order")
public class Order {
    /**
     * No generator is declared, so the caller must set the UUID before persisting, since the
     * column is not nullable.
     */
    @Id
    @Column(name = "ID", nullable = false)
    private UUID id;

    /**
     * The column is NUMBER_ with a trailing underscore; queries and migrations must use that exact
     * name.
     */
    @Column(name = "NUMBER_")
    private String number;

    /**
     * No precision or scale is declared, so those come from the mapping defaults.
     */
    @Column(name = "AMOUNT")
    private BigDecimal amount;

    @Column(name = "CUSTOMER_NAME")
    private String customerName;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}

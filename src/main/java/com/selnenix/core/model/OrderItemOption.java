/*
 * Records one chosen option within an order line, with the group and option it sits under, its
 * quantity and subtotal. Identity rests on ids only: equals and hashCode both read the option id
 * and parent group id through the null-tolerant idOf helpers, so the two stay consistent.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Objects;

public class OrderItemOption {

	private Option option;
	private OptionGroup parentOptionGroup;
	private Option parentOption;
	private int quantity;
	private BigDecimal purchaseSubTotal;

	public Option getOption() {
		return option;
	}

	public void setOption(Option option) {
		this.option = option;
	}

	public OptionGroup getParentOptionGroup() {
		return parentOptionGroup;
	}

	public void setParentOptionGroup(OptionGroup parentOptionGroup) {
		this.parentOptionGroup = parentOptionGroup;
	}

	public Option getParentOption() {
		return parentOption;
	}

	public void setParentOption(Option parentOption) {
		this.parentOption = parentOption;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getPurchaseSubTotal() {
		return purchaseSubTotal;
	}

	public void setPurchaseSubTotal(BigDecimal purchaseSubTotal) {
		this.purchaseSubTotal = purchaseSubTotal;
	}

	// Equal when option id and parent option group id match, so a freshly built probe finds a stored pick.
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof OrderItemOption)) {
			return false;
		}
		OrderItemOption other = (OrderItemOption) o;
		return Objects.equals(idOf(option), idOf(other.option))
				&& Objects.equals(idOf(parentOptionGroup), idOf(other.parentOptionGroup));
	}

	@Override
	public int hashCode() {
		// quantity, parentOption and purchaseSubTotal are left out, so two picks of option 5 in
		// group 2 with quantities 1 and 3 are equal, and two with null option and null group are
		// equal too; changing option or group while stored in a hash set moves its hash.
		return Objects.hash(idOf(option), idOf(parentOptionGroup));
	}

	private static Integer idOf(Option option) {
		return option == null ? null : option.getId();
	}

	private static Integer idOf(OptionGroup optionGroup) {
		return optionGroup == null ? null : optionGroup.getId();
	}
}

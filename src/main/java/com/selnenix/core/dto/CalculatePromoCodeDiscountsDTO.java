/*
 * Pairs a Branch with a CustomerOrder in one mutable object. Both fields start null and are filled
 * only through the setters, which keep the caller's references as given.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;

public class CalculatePromoCodeDiscountsDTO {

	private Branch branch;
	private CustomerOrder customerOrder;

	public Branch getBranch() {
		return branch;
	}

	public void setBranch(Branch branch) {
		this.branch = branch;
	}

	public CustomerOrder getCustomerOrder() {
		return customerOrder;
	}

	public void setCustomerOrder(CustomerOrder customerOrder) {
		this.customerOrder = customerOrder;
	}
}

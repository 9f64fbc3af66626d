/*
 * Immutable charging settings for a user, available only as the fixed sample instances built by
 * the private constructor; the getters return the stored values.
 */
package com.welnonex.logic.model;

public class UserChargingData {
	private int _payPerRingMode;
	private int _ringifyCameraCost;
	private int _ringifyEmailCost;
	/**
	 * Not set by the constructor, so every instance reports 0.
	 */
	private int _ringifyManuallyCost = 0;
	private int _credit;
	private int _invitationBonus;
	private String _availableProducts;
	
	public static UserChargingData SAMPLE_NO_CHARGE = new UserChargingData(0, 0, 0, 0, 0);
	/**
	 * Constructor order is mode, credit, camera cost, email cost, bonus: this sample has credit
	 * 450, camera 100, email 80, bonus 20.
	 */
	public static UserChargingData SAMPLE_WITH_CHARGE = new UserChargingData(1, 450, 100, 80, 20);
	public static UserChargingData SAMPLE_WITH_CHARGE_HUGE_CREDIT = new UserChargingData(1, 10000, 100, 80, 20);
	public static UserChargingData SAMPLE_WITH_CHARGE_NO_CREDIT = new UserChargingData(1, 0, 400, 100, 50);
	public static UserChargingData SAMPLE_WITH_CHARGE_NEGATIVE_CREDIT_ZERO_PRICES = new UserChargingData(1, -230, 0, 0, 50);
	
	private UserChargingData(int payPerRingMode, int credit, int ringifyCameraCost, int ringifyEmailCost, int invitationBonus) {
		_payPerRingMode = payPerRingMode;
		_credit = credit;
		_ringifyCameraCost = ringifyCameraCost;
		_ringifyEmailCost = ringifyEmailCost;
		_invitationBonus = invitationBonus;
	}

	/**
	 * Charging applies only when the mode is exactly 1.
	 */
	public boolean withCharging() {
		return _payPerRingMode == 1;
	}
	
	public int credit() {
		return _credit;
	}
	
	public int ringifyCameraCost() {
		return _ringifyCameraCost;
	}
	
	public int ringifyEmailCost() {
		return _ringifyEmailCost;
	}
	public int ringifyManuallyCost() {
		return _ringifyManuallyCost;
	}
	public int invitationBounus() {
		return _invitationBonus;
	}
	/**
	 * No constructor assigns this, so it is null for these instances.
	 */
	public String availableProducts() {
		return _availableProducts;
	}
}

/*
 * Holds one purchasable product: its id, the price charged and the original price, and the base
 * and gift shell counts, all filled in by the constructor.
 */
package com.qualelio.amole;

public class TinyProduct {
    public int id;
    public double actualPrice;
    public double originPrice;
    public int baseShellCount;
    public int giftShellCount;

    public TinyProduct(int id, double actualPrice, double originPrice, int baseShellCount, int giftShellCount) {
        this.id = id;
        this.actualPrice = actualPrice;
        this.originPrice = originPrice;
        this.baseShellCount = baseShellCount;
        this.giftShellCount = giftShellCount;
    }
}

/*
 * Turns a ';'-separated product string into display and charge amount pairs. Each token is split
 * at its first 'T': the text before it becomes displayAmount, and the text after it, minus the
 * token's last character, becomes chargeAmount.
 */
package com.sollelia.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class WalletChargeProduct implements Serializable
{
	private static final long serialVersionUID = -1113862605565923278L;
	private String chargeAmount;
	private String displayAmount;
	
	private static com.sollelia.app.data.WalletChargeProduct fromString(String product)
	{
		com.sollelia.app.data.WalletChargeProduct wcp = new com.sollelia.app.data.WalletChargeProduct();
		// A token with no 'T' gives -1 here, and substring(0, -1) then throws
		// StringIndexOutOfBoundsException.
		int sep = product.indexOf('T', 0);
		wcp.displayAmount = product.substring(0, sep);
		// The end index drops the last character. For example, "10T100R" has sep 2 and length 7,
		// so it gives display "10" and charge substring(3, 6) = "100"; "10T" gives substring(3, 2)
		// and throws.
		wcp.chargeAmount = product.substring(sep + 1, product.length() - 1);
		return wcp;
	}
	
	public static ArrayList<WalletChargeProduct> getWalletChargeProducts(String productsStr)
	{
		ArrayList<com.sollelia.app.data.WalletChargeProduct> result = new ArrayList<com.sollelia.app.data.WalletChargeProduct>();
		// StringTokenizer skips empty tokens, so "a;;b" gives two products and "" gives an empty
		// list.
		StringTokenizer st = new StringTokenizer(productsStr, ";");
		while (st.hasMoreElements())
		{
			result.add(com.sollelia.app.data.WalletChargeProduct.fromString(st.nextToken()));
		}
		return result;
	}

	public String getChargeAmount ()
	{
		return this.chargeAmount;
	}

	public String getDisplayAmount ()
	{
		return this.displayAmount;
	}

	public void setChargeAmount (String chargeAmount)
	{
		this.chargeAmount = chargeAmount;
	}

	public void setDisplayAmount (String displayAmount)
	{
		this.displayAmount = displayAmount;
	}
	
	/**
	 * Joins with '-', for example "10-100", which is not the 'T' form that fromString reads.
	 */
	@Override
	public String toString()
	{
		return displayAmount + "-" + chargeAmount;
	}
}

/*
 * Holds one contact's ID card, name and mobile with selection and ticket-kind flags; each new
 * instance gets its own 32-character hexadecimal Guid, made from a random UUID with its hyphens
 * removed.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;
import java.util.UUID;

public class ContactUser implements Serializable {
	public String IDCard = "";
	public String Name = "";
	public String Mobile = "";
	public String Guid = UUID.randomUUID().toString().replace("-", "");

	public boolean IsSelect = false;// 是否选中
	public boolean IsHalf = false;// 是否填写全票半票
	public boolean IsChildren = false;
}

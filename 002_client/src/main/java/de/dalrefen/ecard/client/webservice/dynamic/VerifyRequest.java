/*
 * Uses only inherited fields; JsonRequest places it in verifyRequest.
 */
package de.dalrefen.ecard.client.webservice.dynamic;

public class VerifyRequest extends AbstractRequest {
	//nix neues
}

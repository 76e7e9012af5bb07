package es.callanix.addressmanagergb2.helper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: Cifra y descifra textos (la contraseña de la base de datos) para guardarlos en las preferencias.
 * El resultado es texto en Base64.
 */
public class Encrypt {

	/**
	 * ECB with PKCS5 padding gives output in whole 16-byte blocks. A 5-byte text becomes 16 bytes,
	 * which is 24 Base64 characters.
	 */
	private static final String ALGORITMO = "AES/ECB/PKCS5Padding";
	/**
	 * AES needs a key of 16, 24 or 32 bytes. Changing these bytes makes values stored before
	 * unreadable by decrypt.
	 */
	private static final SecretKeySpec CLAVE = new SecretKeySpec("AddressManagerGB".getBytes(StandardCharsets.UTF_8), "AES");

	public static String encrypt(String texto) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.ENCRYPT_MODE, CLAVE);
		return Base64.getEncoder().encodeToString(cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String texto) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.DECRYPT_MODE, CLAVE);
		// Input that is not valid Base64, or that was not produced with this key, throws instead
		// of returning text.
		return new String(cipher.doFinal(Base64.getDecoder().decode(texto)), StandardCharsets.UTF_8);
	}
}

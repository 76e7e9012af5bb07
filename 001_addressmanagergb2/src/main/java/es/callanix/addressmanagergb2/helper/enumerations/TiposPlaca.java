/*
 * Lists the plate types offered for selection, each pairing a Placa type value with a translation
 * key, and EMPTY_TXT stands for no type. getTranslated turns a constant into display text through
 * MainApp.
 */
package es.callanix.addressmanagergb2.helper.enumerations;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Placa;

public enum TiposPlaca {
	EMPTY_TXT("",""),
	ROUTER_TXT(Placa.ROUTER,"placa_tipo_placa_ROUTER"),
	GATEWAY_TXT(Placa.GATEWAY,"placa_tipo_placa_GATEWAY"),
	STANDARD_TXT(Placa.STANDARD,"placa_tipo_placa_STANDARD"),
	TELEFONOS_TXT(Placa.TELEFONOS,"placa_tipo_placa_TELEFONOS");
	
	private String tipo;
	private String label;
	private LoggerCallanix logger;
	
	TiposPlaca(String tipo, String label) {
		logger = LoggerCallanix.getLogger(this.getClass().toString());
		this.tipo = tipo; 
		this.label = label;
        }
	
	/**
	 * Returns the untranslated key rather than display text; getTranslated gives what the user
	 * should see.
	 */
	@Override public String toString() { return label; }
	
	public String getTipo(){ return this.tipo; }
	
	public String getTranslated(MainApp mainApp){
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString()); //Entrada en metodo
		
		// An empty type skips the lookup and returns "", so EMPTY_TXT never passes its empty key
		// to MainApp.
		if(!tipo.equals("")){
			String texto = mainApp.getTranslatedText(label);
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), texto, this.getClass().toString()); //Salida en el metodo
			return texto; 
		}
		else{
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString()); //Salida en el metodo
			return "";
		}
	}
    }

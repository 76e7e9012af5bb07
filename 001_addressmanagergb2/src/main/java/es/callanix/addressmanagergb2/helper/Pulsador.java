/*
 * Holds one button record as three ints, registro, bdu and terminal, plus an optional label_name,
 * with plain getters and setters and no checks. The fields are package-private, so classes in this
 * package can also set them directly. The empty constructor leaves the ints at 0 and label_name
 * null.
 */
package es.callanix.addressmanagergb2.helper;

public class Pulsador
{
    int registro;
    int bdu;
    int terminal;
    String label_name;

    /**
     * Constructores
     */
    public Pulsador()
    {
    }

    public Pulsador(int registro, int bdu, int terminal)
    {
        this.registro = registro;
        this.bdu = bdu;
        this.terminal = terminal;
    }

    public Pulsador(int registro, int bdu, int terminal, String label_name)
    {
        this.registro = registro;
        this.bdu = bdu;
        this.terminal = terminal;
        this.label_name = label_name;
    }

    /**
     * Getters y Setters
     */

    public int getRegistro()
    {
        return registro;
    }

    public void setRegistro(int registro)
    {
        this.registro = registro;
    }

    public int getBdu()
    {
        return bdu;
    }

    public void setBdu(int bdu)
    {
        this.bdu = bdu;
    }

    public int getTerminal()
    {
        return terminal;
    }

    public void setTerminal(int terminal)
    {
        this.terminal = terminal;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }
}

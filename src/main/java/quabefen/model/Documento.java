/*
 * Carries a stored file, its bytes, name, description and upload date, together with optional
 * links to other records, as a bean with only plain getters and setters.
 */
package quabefen.model;

import java.util.Date;

public class Documento {

    private Long idDocumento;
    /**
     * The ids are boxed Long rather than long, so null can mean no link; unboxing a null one into
     * a long throws NullPointerException.
     */
    private Long idImmobile;
    private Long locProgr;
    private Long condoProgr;
    private String fileName;
    private String descrizione;
    /**
     * getData returns and setData keeps the array itself, so writing into it alters this
     * document's content; the whole file sits in memory.
     */
    private byte[] data;
    private Date dataUpload;

    // Getter e Setter
    public Long getIdDocumento() {
        return idDocumento;
    }

    public void setIdDocumento(Long idDocumento) {
        this.idDocumento = idDocumento;
    }

    public void setIdImmobile(Long idImmobile) {
        this.idImmobile = idImmobile;
    }
    
    public Long getIdImmobile() {
        return idImmobile;
    }
    
    
    
    public Long getLocProgr() {
        return locProgr;
    }

    public void setLocProgr(Long locProgr) {
        this.locProgr = locProgr;
    }

    public Long getCondoProgr() {
        return condoProgr;
    }

    public void setCondoProgr(Long condoProgr) {
        this.condoProgr = condoProgr;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Date getDataUpload() {
        return dataUpload;
    }

    public void setDataUpload(Date dataUpload) {
        this.dataUpload = dataUpload;
    }
       
}

package com.dalsanex.android.mpm.guidedutri.request;

/**
 * Objet retourné suite à une requête
 *
 */
public class ResponseObject {

    public Object data; // Donnée associé à la réponse
    public Exception exception; // Exception si la requête a échoué
    /**
     * Filled from getRequestId(), so one listener can tell several requests apart.
     */
    public int requestId; // Constante correspondante à l'id de la requête appelée

}

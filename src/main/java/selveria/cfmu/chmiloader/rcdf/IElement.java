package selveria.cfmu.chmiloader.rcdf;

/**
 * Definition of an RCDF element interface
 */
public interface IElement {

}

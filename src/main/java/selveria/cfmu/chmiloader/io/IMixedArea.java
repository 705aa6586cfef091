package selveria.cfmu.chmiloader.io;

/**
 * Provides both input and output facility.
 */
public interface IMixedArea extends IInputArea, IOutputArea {
}

/*
 * Abstract base type that adds no fields or methods to what it extends.
 */
package app.fido.response;

import b6.a_2;

public abstract class AbstractResponse extends a_2 {

}

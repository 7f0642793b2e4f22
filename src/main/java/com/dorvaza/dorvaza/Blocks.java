/*
 * Functional interfaces for callbacks, one for each shape: no arguments, one or two arguments with
 * no result, or a result from zero, one or two arguments. Lambdas in DataManager's completion
 * callbacks target these types.
 */
package com.dorvaza.dorvaza;

public class Blocks
{
    /*****************************************************************************************/
    // There is no support of blocks in Java
    // Create some interfaces to implement them
    /*****************************************************************************************/

    public interface Operation
    {
        void operation ();
    }
    public interface Consumer<U>
    {
        void operation (U param);
    }
    public interface Consumer2<U, V>
    {
        void operation (U param, V param2);
    }
    public interface Supplier<T>
    {
        T operation ();
    }
    public interface SupplierConsumer<T, U>
    {
        T operation (U param);
    }
    public interface SupplierConsumer2<T, U, V>
    {
        T operation (U param, V param2);
    }
}

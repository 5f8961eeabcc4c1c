/*
 * A package-private class that declares no fields, constructors or methods.
 */
package org.peldelia.momona.view.activity;

class EmptyStub {
}

/*
 * Stores a coroutine context as a left-leaning chain: each node holds one element and the older
 * rest in left, which the code here only ever makes another node or a single element, never empty.
 * get walks from the newest element down, and fold visits the oldest first. plus folds the added
 * context into this one through combine, which drops any element with the same key before putting
 * the new one outermost. minusKey rebuilds only the nodes above the removed element, and equals
 * relies on the innermost left being an element.
 */
package coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    val element: CoroutineContext.Element,
    val left: CoroutineContext
) : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // combine keeps keys unique in the chain, so once the outer element matches, nothing
        // further down needs checking.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // An unchanged rest returns this without allocating; a rest that became empty leaves
            // just the element.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    public override operator fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyCoroutineContext) this else context.fold(this, ::combine)

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedContext) return false
        // Both chains end in two plain elements, so counting starts at 2.
        var otherSize = 2
        var otherCur: CombinedContext = other
        while (true) {
            otherCur = otherCur.left as? CombinedContext ?: break
            otherSize++
        }
        var thisSize = 2
        var thisCur: CombinedContext = this
        while (true) {
            thisCur = thisCur.left as? CombinedContext ?: break
            thisSize++
        }
        if (otherSize != thisSize) return false
        // Every element of this context has to be found in the other one.
        var cur = this
        while (true) {
            if (other[cur.element.key] != cur.element) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                next as CoroutineContext.Element
                return other[next.key] == next
            }
        }
    }

    /**
     * The sum does not depend on nesting order, which fits equals, since equals compares by key
     * and ignores order.
     */
    public override fun hashCode(): Int = left.hashCode() + element.hashCode()

    public override fun toString(): String =
        "[" + fold("") { acc, elementLocal ->
            if (acc.isEmpty()) elementLocal.toString() else "$acc, $elementLocal"
        } + "]"
}

/** Adds element to acc, replacing an element with the same key. */
private fun combine(acc: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
    val removed = acc.minusKey(element.key)
    return if (removed === EmptyCoroutineContext) element else CombinedContext(element, removed)
}

// Stand-in for the RuStore billing SDK's logger interface (zh.a_2 as the caller names it), which
// is not served here: a = verbose, b = error, c = debug, d = info.
package zh

interface a_2 {
    fun a(tr: Throwable?, msg: () -> String)

    fun b(tr: Throwable?, msg: () -> String)

    fun c(tr: Throwable?, msg: () -> String)

    fun d(tr: Throwable?, msg: () -> String)
}

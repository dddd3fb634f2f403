package app.profiler

/**
 * Settings that an application registers in ConfigRegistry.
 */
internal interface ProfilerConfig

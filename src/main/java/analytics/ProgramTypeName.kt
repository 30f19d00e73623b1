package analytics

import com.galrelor.domain.ProgramType

/** The program type analytics report for a class's program: the class detail screen's programs are classes. */
fun programTypeName(programId: Long): String = ProgramType.CLASS.name

package guests

import com.weldaza.fma.feature.book.BookingUser

/** The guests the user booked into a class, and whether the user holds a booking there. */
data class BookedGuests(val guests: List<BookingUser>, val isBooked: Boolean)
